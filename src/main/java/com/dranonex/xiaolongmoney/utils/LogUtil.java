/*
 * Prefixing the empty string makes a null message log as "null" instead of passing null to Log.
 */
package com.dranonex.xiaolongmoney.utils;

import android.util.Log;

/**
 * Error-level logging under one tag.
 */
public class LogUtil {
    private static final String TAG = "xiaolong";

    public static void logE(String msg) {
        Log.e(TAG, "" + msg);
    }
}
