package com.fc.tjcpl.sdk;

// Stand-in for the TJ task-wall SDK (proprietary): records init/show and shows "任务墙暂不可用".

import android.app.Activity;
import android.widget.Toast;

public class TJSDK {
    public static String lastAppId;
    public static String lastAppKey;
    public static String lastUserId;
    public static int showCount;

    public static void init(String appId, String appKey, String userId) {
        lastAppId = appId;
        lastAppKey = appKey;
        lastUserId = userId;
    }

    public static void show(Activity activity) {
        showCount++;
        Toast.makeText(activity, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
    }
}
