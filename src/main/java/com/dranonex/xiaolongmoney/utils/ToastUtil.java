/*
 * Every message shows for Toast.LENGTH_SHORT, and callers pass plain text.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {
    public static void showToast_S(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
