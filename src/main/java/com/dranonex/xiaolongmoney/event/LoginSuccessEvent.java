/*
 * Data-free marker event; subscribers react to its type alone.
 */
package com.dranonex.xiaolongmoney.event;

public class LoginSuccessEvent {

    public LoginSuccessEvent() {
    }
}
