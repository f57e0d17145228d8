/*
 * One method per share target, so a share panel can route each choice to a single host object.
 */
package com.dranonex.xiaolongmoney.listener;

/**
 * Share targets of the invite page.
 */
public interface InviteListener {
    void share2Wechat();

    void share2WechatPyq();

    void share2QQ();

    void share2QQZome();

    void share2Pic();

    void share2Url();
}
