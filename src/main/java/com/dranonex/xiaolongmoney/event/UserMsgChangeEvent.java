package com.dranonex.xiaolongmoney.event;

/**
 * Has no fields; only its type signals the change.
 */
public class UserMsgChangeEvent {

    //是否有新消息
    public UserMsgChangeEvent() {
    }
}
