/*
 * Resolves the manifest's launcher activity, launches it as a tap on the icon would, waits until
 * home data containing "元" is on screen, then prints the backend base URL and the first screen's
 * visible text.
 */
package com.dranonex.xiaolongmoney;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;

/**
 * The start (README): the replacement backend comes up, the manifest's launcher activity opens as a
 * user opens the app, and what the first screen shows is printed. Run alone: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {
    @Test
    public void openLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // Takes the first activity that matches MAIN/LAUNCHER in this package.
        ResolveInfo info = context().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity first = launch(type, launcher.setClassName(context(), info.activityInfo.name));
        // The "元" text appears only after the home data has loaded.
        waitUntil("the home data", () -> shown(first.getWindow().getDecorView()).contains("元"));
        System.out.println("backend: " + com.dranonex.xiaolongmoney.utils.StringUtil.baseUrl);
        // Runs of '|' in the shown text are collapsed to " | " for a readable line.
        System.out.println("first screen (" + info.activityInfo.name + "): "
                + shown(first.getWindow().getDecorView()).replaceAll("\\|+", " | "));
    }
}
