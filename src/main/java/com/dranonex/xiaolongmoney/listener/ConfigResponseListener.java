/*
 * Three callbacks a host implements: a new image code given by id and url, a sent message, and a
 * failed send.
 */
package com.dranonex.xiaolongmoney.listener;

/**
 * Answers the withdraw screen gives its confirm dialog: new image code, SMS sent or not.
 */
public interface ConfigResponseListener {
    void refreshImgCode(String imgID, String imgUrl);

    void sendMsgSucceed();

    void sendMsgFaild();
}
