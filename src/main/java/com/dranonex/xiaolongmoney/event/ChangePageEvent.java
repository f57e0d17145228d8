/*
 * Carries one int type, set only by the constructor and read back.
 */
package com.dranonex.xiaolongmoney.event;

public class ChangePageEvent {

    private int type = 0;

    public ChangePageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
