package com.toomee.mengplus.manager;

// Stand-in for the TooMee task-wall SDK (proprietary): records the user id and shows "任务墙暂不可用".

import android.content.Context;
import android.widget.Toast;

import com.toomee.mengplus.common.loader.TooMeeImageLoader;

public class TooMeeManager {
    public static String lastUserId;

    public static void init(Context context, String appId, String userId, String appKey, TooMeeImageLoader loader) {
        lastUserId = userId;
    }

    public static void start(Context context) {
        Toast.makeText(context, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
    }
}
