/*
 * Bound service that polls on the main looper. onBind resets the counters and schedules the check
 * runnable, which reschedules itself every CHECK_INTERVAL until it posts a ComplateQuickTaskEvent
 * through EventBus. Play time counts only the ticks in which the package was in front, while watch
 * time counts every tick. So the trial ends false after 600 ticks if fewer than 60 of them saw the
 * app in front. Unbinding or destroying the service removes the pending check, so no event is
 * posted after that.
 */
package com.dranonex.xiaolongmoney.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dranonex.xiaolongmoney.event.ComplateQuickTaskEvent;
import com.dranonex.xiaolongmoney.utils.LogUtil;
import com.dranonex.xiaolongmoney.utils.SystemTool;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the trial app (extra "packageName") while bound. Every CHECK_INTERVAL it asks the usage
 * events whether that app is in front and adds the interval to its play time. Posts
 * ComplateQuickTaskEvent(true) once the play time reaches TRIAL_TIME, and (false) when usage access
 * is not granted or TIME_LIMIT has passed first.
 */
public class SpiderService extends Service {
    public static final long CHECK_INTERVAL = 1000;
    public static final long TRIAL_TIME = 60 * 1000;
    public static final long TIME_LIMIT = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MyAppBinder binder = new MyAppBinder();
    private String packageName = "";
    private long startTime;
    private long playTime;
    private long watchTime;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Usage access is checked on every tick, so access revoked mid-trial also ends the
            // task as failed.
            if (!SystemTool.getUsageStatsList(SpiderService.this)) {
                finishTask(false);
                return;
            }
            watchTime += CHECK_INTERVAL;
            // The event scan starts TIME_LIMIT before the start time, so a resume that happened
            // before binding still counts as the app being in front.
            if (SystemTool.isForeground(SpiderService.this, packageName, startTime - TIME_LIMIT)) {
                playTime += CHECK_INTERVAL;
            }
            // Play time is tested before watch time, so a tick that reaches both limits ends as
            // completed.
            if (playTime >= TRIAL_TIME) {
                finishTask(true);
            } else if (watchTime >= TIME_LIMIT) {
                finishTask(false);
            } else {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public class MyAppBinder extends Binder {
        public SpiderService getService() {
            return SpiderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        packageName = intent.getStringExtra("packageName");
        startTime = System.currentTimeMillis();
        playTime = 0;
        watchTime = 0;
        // Removing first keeps a rebind from running two check loops at once.
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL);
        return binder;
    }

    public void showMyInfo() {
        LogUtil.logE("SpiderService watching " + packageName + ", play time " + playTime + " ms");
    }

    private void finishTask(boolean complete) {
        // The loop is stopped before posting, so each trial posts its event once.
        handler.removeCallbacks(check);
        EventBus.getDefault().post(new ComplateQuickTaskEvent(complete));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        handler.removeCallbacks(check);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }
}
