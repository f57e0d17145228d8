/*
 * One cached settings object per activity collects the chained calls until reset() replaces it or
 * destroy() drops it; only init() touches the window.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for ImmersionBar: one set of bar settings per activity (kept until reset()/destroy()),
// applied to the activity's Window by init(). Colours are colour resource ids.
public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();
    private final Activity activity;
    private int statusColor, navColor;
    private boolean darkFont, darkNav, fits, full, transStatus, transNav, keyboard;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public static ImmersionBar with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    public ImmersionBar statusBarColor(int colorRes) { statusColor = colorRes; return this; }

    public ImmersionBar navigationBarColor(int colorRes) { navColor = colorRes; return this; }

    public ImmersionBar statusBarDarkFont(boolean dark) { darkFont = dark; return this; }

    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) { return statusBarDarkFont(dark); }

    public ImmersionBar navigationBarDarkIcon(boolean dark) { darkNav = dark; return this; }

    public ImmersionBar navigationBarDarkIcon(boolean dark, float alpha) { return navigationBarDarkIcon(dark); }

    /**
     * Ignored here, as are barAlpha and the alpha arguments of the dark-icon setters.
     */
    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) { return this; }

    public ImmersionBar fitsSystemWindows(boolean fits) { this.fits = fits; return this; }

    public ImmersionBar fullScreen(boolean full) { this.full = full; return this; }

    public ImmersionBar transparentStatusBar() { transStatus = true; statusColor = 0; return this; }

    public ImmersionBar transparentNavigationBar() { transNav = true; navColor = 0; return this; }

    public ImmersionBar barAlpha(float alpha) { return this; }

    public ImmersionBar keyboardEnable(boolean enable) { keyboard = enable; return this; }

    public ImmersionBar reset() {
        ImmersionBar bar = new ImmersionBar(activity);
        BARS.put(activity, bar);
        return bar;
    }

    public void init() {
        Window w = activity.getWindow();
        // Full screen or a transparent status bar puts content behind the bar: the status colour
        // becomes transparent and the content's first child stops fitting system windows.
        boolean behind = full || transStatus;
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(statusColor != 0 && !behind ? ContextCompat.getColor(activity, statusColor) : Color.TRANSPARENT);
        w.setNavigationBarColor(navColor != 0 ? ContextCompat.getColor(activity, navColor) : transNav ? Color.TRANSPARENT : Color.BLACK);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (behind) ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (full || transNav) ui |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (darkFont && Build.VERSION.SDK_INT >= 23) ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (darkNav && Build.VERSION.SDK_INT >= 26) ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        w.getDecorView().setSystemUiVisibility(ui);
        if (keyboard) w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(fits && !behind);
            child.requestApplyInsets();
        }
    }

    public void destroy() {
        BARS.remove(activity);
    }
}
