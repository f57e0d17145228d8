/*
 * getUsageStatsList treats an empty daily list over the last day as missing usage access, since
 * the query returns nothing without it. isForeground replays the usage events since the given time
 * and keeps the state set by the last resume, or by a pause of the package.
 */
package com.dranonex.xiaolongmoney.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Usage-access helpers. getUsageStatsList: usage stats can be read (access granted);
 * isNoOption: the device has the usage-access settings page; isForeground: whether a package
 * is the app in front, from the usage events since a time.
 */
public class SystemTool {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static boolean getUsageStatsList(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> list = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY, now);
        return list != null && !list.isEmpty();
    }

    public static boolean isNoOption(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Returns true when some activity handles the usage-access settings action, so the user
        // can be sent there.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isForeground(Context context, String packageName, long since) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        boolean foreground = false;
        // The end is one millisecond past now, so events stamped at this moment are included.
        UsageEvents events = usm.queryEvents(since, System.currentTimeMillis() + 1);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                // Any resume decides the state. The package's resume sets true, and another app's
                // resume sets false. For example, a resume of the package followed by a resume of
                // the launcher gives false.
                foreground = TextUtils.equals(packageName, event.getPackageName());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED
                    && TextUtils.equals(packageName, event.getPackageName())) {
                // A pause of another package leaves the state unchanged.
                foreground = false;
            }
        }
        return foreground;
    }
}
