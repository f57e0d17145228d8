package com.tencent.tauth;

// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): no QQ here. A share call is recorded in
// lastShareType ("qq" / "qzone") and lastParams, and answered with onError(-1, "QQ未安装") on the main thread.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static String lastShareType;
    public static Bundle lastParams;
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Always false here without calling the listener, whereas the real SDK passes a returned share
     * or login result to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private static void share(String type, Bundle params, IUiListener listener) {
        lastShareType = type;
        lastParams = params;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(new UiError(-1, "QQ未安装", "stand-in"));
        });
    }
}
