/*
 * Keeps init's user id; show only toasts.
 */
package com.fc.tjcpl.sdk;

// Stand-in for the TJ task-wall SDK (proprietary): records the user id and shows "任务墙暂不可用".

import android.app.Activity;
import android.widget.Toast;

public class TJSDK {
    public static String lastUserId;

    public static void init(String appId, String appKey, String userId) {
        lastUserId = userId;
    }

    public static void show(Activity activity) {
        Toast.makeText(activity, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
    }
}
