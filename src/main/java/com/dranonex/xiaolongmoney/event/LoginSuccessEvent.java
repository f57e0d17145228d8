package com.dranonex.xiaolongmoney.event;

/**
 * Has no fields; receiving it is the whole message.
 */
public class LoginSuccessEvent {

    public LoginSuccessEvent() {
    }
}
