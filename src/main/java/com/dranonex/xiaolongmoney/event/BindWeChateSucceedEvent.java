package com.dranonex.xiaolongmoney.event;

/**
 * Marker event with no fields; only its type carries meaning.
 */
public class BindWeChateSucceedEvent {
    //绑定微信成功进行刷新

    public BindWeChateSucceedEvent() {
    }
}
