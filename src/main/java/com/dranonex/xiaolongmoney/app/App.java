/*
 * Sets up process-wide services once, when the application process starts, and keeps the
 * Application object in a static field so other code can reach it without a Context. onCreate sets
 * up the image preview loader, turns off the hidden API warning, sets up the OkGo HTTP client and
 * starts automatic statistics tracing.
 */
package com.dranonex.xiaolongmoney.app;

import android.app.Application;

import com.baidu.mobstat.StatService;
import com.dranonex.xiaolongmoney.utils.ReadPicImageLoader;
import com.lzy.okgo.OkGo;
import com.previewlibrary.ZoomMediaLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class App extends Application{

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static Application instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
        ZoomMediaLoader.getInstance().init(new ReadPicImageLoader());                       //图片预览
        disableAPIDialog();                                                                 //去除隐藏 API 的弹窗
        OkGo.getInstance().init(this);

        StatService.autoTrace(this);                        //百度统计
    }

    //去除隐藏 API 的弹窗
    private void disableAPIDialog(){
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver. Setting
            // mHiddenApiWarningShown to true makes the runtime treat the warning as already shown.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
