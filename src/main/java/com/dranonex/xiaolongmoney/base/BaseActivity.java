/*
 * Base activity that gives every screen a white status bar with dark icons and keeps the activity
 * registered on the default EventBus for its lifetime. It also offers shared helpers: bar styles,
 * WebView and pull-to-refresh setup, access token storage in SpUtils, login and logout navigation,
 * toasts, logging and a loading dialog. Registration happens in onCreate and ends in onDestroy, so
 * loginSucceed gets each LoginSuccessEvent only while the activity exists. loginSucceed hands the
 * stored token to the overridable doRefresh(String). doRefresh, doLoadMore, initView and onClick
 * are empty hooks for subclasses.
 */
package com.dranonex.xiaolongmoney.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.event.LoginSuccessEvent;
import com.dranonex.xiaolongmoney.event.LogoutEvent;
import com.dranonex.xiaolongmoney.utils.LogUtil;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    public String TAG = "TAG";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        // Pairs with unregister in onDestroy. Because loginSucceed is an @Subscribe method, every
        // subclass has at least one subscriber method, which EventBus needs for register to
        // succeed.
        EventBus.getDefault().register(this);
    }

    public void initView(){}

    /**
     * Called by loginSucceed with the token just read from SpUtils. It is empty here, so
     * subclasses that don't override it ignore logins.
     */
    public void doRefresh(String token) {
    }

    public void doLoadMore() {
    }

    public void doRefresh() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Applies resourceId as the status bar color. In both branches the last statusBarDarkFont call
     * passes false, so the branches differ only in the Flyme font color: black when isStatuFont is
     * true, white otherwise.
     */
    @SuppressLint("ResourceType")
    public void setStatuColor(int resourceId, boolean isStatuFont){
        if (isStatuFont){
            ImmersionBar.with(this)
                    .statusBarColor(resourceId)
                    .statusBarDarkFont(false, 0.2f)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .flymeOSStatusBarFontColor(R.color.black)
                    .init();
        }else {
            ImmersionBar.with(this)
                    .statusBarColor(resourceId)
                    .statusBarDarkFont(true, 0.2f)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .flymeOSStatusBarFontColor(R.color.white)
                    .init();
        }

    }

    /**
     * Resets earlier bar settings, then enables fullScreen mode with the navigation bar set to
     * colorPrimary and no status bar color set. As in setStatuColor, the flag only picks the Flyme
     * font color.
     */
    public void setAlphaStatu(boolean isStatuFont){
        if (isStatuFont){
            ImmersionBar.with(this)
                    .reset()
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .flymeOSStatusBarFontColor(R.color.black)
                    .navigationBarColor(R.color.colorPrimary)
                    .fullScreen(true)
                    .init();
        }else {
            ImmersionBar.with(this)
                    .reset()
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .flymeOSStatusBarFontColor(R.color.white)
                    .navigationBarColor(R.color.colorPrimary)
                    .fullScreen(true)
                    .init();
        }

    }

    /**
     * Picks the bar style for one of four pages by index 0 to 3; any other index leaves the bars
     * unchanged. Index 0 gives a white status bar with dark icons, 1 and 3 apply the same yellow
     * style, and 2 matches setAlphaStatu(true). Each case calls reset() first so settings from the
     * page shown before don't carry over.
     */
    public void setFourPageBar(int index){
        switch (index){
            case 0:
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.white)
                        .fitsSystemWindows(true)
                        .statusBarDarkFont(true, 0.2f)
                        .navigationBarDarkIcon(true, 0.2f)
                        .flymeOSStatusBarFontColor(R.color.black)
                        .init();
                break;
            case 1:
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.yello)
                        .statusBarDarkFont(true, 0.2f)
                        .fitsSystemWindows(true)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .flymeOSStatusBarFontColor(R.color.white)
                        .init();
                break;
            case 2:
                ImmersionBar.with(this)
                        .reset()
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .flymeOSStatusBarFontColor(R.color.black)
                        .navigationBarColor(R.color.colorPrimary)
                        .fullScreen(true)
                        .init();
                break;
            case 3:
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.yello)
                        .statusBarDarkFont(true, 0.2f)
                        .fitsSystemWindows(true)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .flymeOSStatusBarFontColor(R.color.white)
                        .init();
                break;
        }
    }

    /**
     * 初始化web视图
     * @param mWebView
     */
    public void initWebSettings(WebView mWebView){
        // A wide viewport with overview mode makes pages laid out for a wider screen start zoomed
        // out to fit the WebView. Pinch zoom stays on, while the on-screen zoom buttons are hidden
        // by setDisplayZoomControls(false).
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        // LOAD_NO_CACHE fetches each resource from the network, so pages never show stale cached
        // content but cannot load offline.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);       // 本地，服务器端交互必须
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);     //h5定位
        settings.setDomStorageEnabled(true);     //h5本地存储
        // setMixedContentMode exists only from Lollipop (API 21) on. Compatibility mode lets an
        // https page load some http subresources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.requestFocus();
    }

    /**
     * 菊花刷新
     * @param smartRefreshLayout
     * @param mContext
     */
    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context mContext){
        // With a rate of 0.3, a 200 px finger drag moves the header 60 px.
        smartRefreshLayout.setDragRate(0.3f);//显示下拉高度/手指真实下拉高度=阻尼效果
        smartRefreshLayout.setHeaderHeight(60);//设置头部高度
        smartRefreshLayout.setFooterHeight(60);//设置底部高度
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));//经典样式
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));//经典
    }

    /**
     * 保存accesstoken
     * @param mContext
     */
    public void saveAccessToken(Context mContext,String access_token){
        // The "" prefix turns the value into a String, so a null token is stored as the text
        // "null". getAccessToken casts the stored value back to String.
        SpUtils.put(mContext, "access_token", ""+access_token);
    }

    public String getAccessToken(Context mContext){
        // Returns "" when no token has been saved or after removeAccessToken.
        return (String) SpUtils.get(mContext, "access_token", "");
    }

    public void removeAccessToken(Context mContext){
        SpUtils.remove(mContext, "access_token");
    }

    /**
     * Only opens LoginActivity with type "token_invalid". Unlike doLogout, it leaves the stored
     * token and user data in place and keeps this activity open.
     */
    public void go2Login(Context mContext){
        Intent intent=new Intent(mContext, LoginActivity.class);
        intent.putExtra("type", "token_invalid");
        startActivity(intent);
    }

    /**
     * Clears the token, userID and userMsg by writing empty strings, then opens LoginActivity
     * marked "token_invalid". It posts LogoutEvent so registered BaseFragment subscribers run
     * their doLogout, then finishes this activity.
     */
    public void doLogout(Context mContext){
        SpUtils.put(mContext, "access_token", "");
        SpUtils.put(mContext, "userID", "");
        SpUtils.put(mContext, "userMsg", "");
        Intent intent=new Intent(mContext, LoginActivity.class);
        intent.putExtra("type", "token_invalid");
        startActivity(intent);
        EventBus.getDefault().post(new LogoutEvent());
        finish();
    }

    /**
     * toast
     * @param msg0
     */
    public void showToast(String msg0){
        // The "" prefix passes a null message to the toast as the text "null".
        ToastUtil.showToast_S(BaseActivity.this,""+msg0);
    }

    /**
     * logCat
     * @param msg0
     */
    public void sLog(String msg0){
        LogUtil.logE(msg0);
    }

    /**
     * Logs a fixed data-error line, then the exception's toString, which gives its class and
     * message but no stack trace.
     */
    public void dateErr(Exception e){
        sLog("数据异常");
        sLog(e.toString());
    }

    public void dateErr(){
        sLog("数据异常");
    }

    /**
     * 初始化Loading动画
     * @param mContext
     * @return
     */
    public ZLoadingDialog initLoading(Context mContext, String text, Z_TYPE z_type){
      // The dialog is only configured here, not shown; callers show and dismiss it.
      // setCanceledOnTouchOutside(false) keeps a tap outside from closing it. The background color
      // string uses the #AARRGGBB form, whose first pair sets opacity.
      ZLoadingDialog dialog = new ZLoadingDialog(mContext);
                    dialog.setLoadingBuilder(z_type)//设置类型
                          .setLoadingColor(Color.GRAY)//颜色
                          .setHintText(text)
                          .setCanceledOnTouchOutside(false)
                          .setHintTextSize(16)//设置字体大小
                          .setHintTextColor(Color.GRAY)  // 设置字体颜色
                          .setDurationTime(1)//设置动画时间百分比
                          .setDialogBackgroundColor(Color.parseColor("#CC111111"));//设置背景色
      return dialog;
    }

    /**
     * 登录注册成功
     * @param loginSuccessEvent
     */
    @Subscribe
    public void loginSucceed(LoginSuccessEvent loginSuccessEvent) {
        // Reads the token from SpUtils rather than from the event, so the value is whatever the
        // login flow stored before posting, or "" if nothing was stored.
        String access_token= (String) SpUtils.get(BaseActivity.this, "access_token", "");
        doRefresh(access_token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this destroyed activity and from
        // keeping a reference to it. ImmersionBar's destroy releases the bar state held for it.
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
    }
}
