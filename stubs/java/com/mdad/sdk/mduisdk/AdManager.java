package com.mdad.sdk.mduisdk;

// Stand-in for the MdAd task-wall SDK (proprietary): records the user id and shows "任务墙暂不可用" when opened.

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    public static String lastUserId;

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    public void init(Activity activity, String appId, String userId, String appKey) {
        lastUserId = userId;
    }

    public void setBackGroundColor(String color) {
    }

    public void openWeChatTaskSetList(Activity activity) {
        Toast.makeText(activity, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
    }

    public void onAppExit() {
    }
}
