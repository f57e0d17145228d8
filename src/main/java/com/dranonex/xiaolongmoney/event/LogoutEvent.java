/*
 * Holds no fields, so an instance carries nothing beyond its type.
 */
package com.dranonex.xiaolongmoney.event;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
