package com.dranonex.xiaolongmoney.event;

/**
 * The false default is always replaced by the constructor value.
 */
public class PermissionEvent {
    private boolean isSetting = false;

    public PermissionEvent(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public boolean isSetting() {
        return isSetting;
    }
}
