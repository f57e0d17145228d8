/*
 * Default IUiListener for Tencent share calls, where each of the three outcomes only writes an
 * error-level log line. A subclass overrides the outcome it must react to and keeps logging for
 * the rest.
 */
package com.dranonex.xiaolongmoney.listener;

import com.dranonex.xiaolongmoney.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ share result listener; the callbacks log, screens override them.
 */
public class QQShareResultListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        LogUtil.logE("QQ share complete: " + response);
    }

    @Override
    public void onError(UiError uiError) {
        // Both the numeric code and the message are logged, so failed shares can be told apart in
        // the log.
        LogUtil.logE("QQ share error: " + uiError.errorCode + " " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        LogUtil.logE("QQ share cancelled");
    }
}
