/*
 * Field-free event class that carries no state beyond its type.
 */
package com.dranonex.xiaolongmoney.event;

public class UserMsgChangeEvent {

    //是否有新消息
    public UserMsgChangeEvent() {
    }
}
