/*
 * Carries one boolean, and the constructor always overwrites its true initializer with the
 * argument.
 */
package com.dranonex.xiaolongmoney.event;

public class ComplateQuickTaskEvent {
    //是否完成快赚任务的获取

    private boolean isComplate = true;

    public ComplateQuickTaskEvent(boolean isComplate) {
        this.isComplate = isComplate;
    }

    public boolean isComplate() {
        return isComplate;
    }
}
