/*
 * Data-free marker event; posting an instance is the whole message.
 */
package com.dranonex.xiaolongmoney.event;

public class BindWeChateSucceedEvent {
    //绑定微信成功进行刷新

    public BindWeChateSucceedEvent() {
    }
}
