package com.dranonex.xiaolongmoney.event;

/**
 * Field-less marker event; subscribers react to its arrival alone.
 */
public class LogoutEvent {

    public LogoutEvent() {
    }
}
