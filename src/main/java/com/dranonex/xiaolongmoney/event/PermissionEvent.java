/*
 * Carries one boolean, isSetting, fixed by the constructor and read through isSetting().
 */
package com.dranonex.xiaolongmoney.event;

public class PermissionEvent {
    private boolean isSetting = false;

    public PermissionEvent(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public boolean isSetting() {
        return isSetting;
    }
}
