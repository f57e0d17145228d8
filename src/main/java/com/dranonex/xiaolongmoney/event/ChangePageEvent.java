package com.dranonex.xiaolongmoney.event;

/**
 * Carries a single int type; subscribers decide what each value means.
 */
public class ChangePageEvent {

    private int type = 0;

    public ChangePageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
