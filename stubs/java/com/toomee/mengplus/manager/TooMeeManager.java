package com.toomee.mengplus.manager;

// Stand-in for the TooMee task-wall SDK (proprietary): records init/start and shows "任务墙暂不可用".

import android.content.Context;
import android.widget.Toast;

import com.toomee.mengplus.common.loader.TooMeeImageLoader;

public class TooMeeManager {
    public static String lastAppId;
    public static String lastUserId;
    public static String lastAppKey;
    public static TooMeeImageLoader lastLoader;
    public static int startCount;

    public static void init(Context context, String appId, String userId, String appKey, TooMeeImageLoader loader) {
        lastAppId = appId;
        lastUserId = userId;
        lastAppKey = appKey;
        lastLoader = loader;
    }

    public static void start(Context context) {
        startCount++;
        Toast.makeText(context, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
    }
}
