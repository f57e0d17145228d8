/*
 * Callbacks a withdraw dialog raises, from fetching the image code and SMS code to reporting the
 * result and opening the account-binding screens.
 */
package com.dranonex.xiaolongmoney.listener;

/**
 * Withdraw dialogs' requests to the withdraw screen.
 */
public interface WithdrawDialogListener {
    void getImgCode();

    void getCode(String mobile, String id, String imgCode);

    void sendConfigRequest(String mobile, String code);

    void resultClick(boolean isSucceed);

    void go2BindWechat();

    void go2BindAlipay();
}
