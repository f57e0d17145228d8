/*
 * Base fragment giving subclasses the same token, refresh, toast, logging and loading helpers as
 * the activity base, plus banner setup whose clicks open PlayAdActivity. It keeps the Activity it
 * is attached to as its Context, which loginSucceed and go2AdPlay rely on. EventBus registration
 * happens only in initView and ends in onDestroy. Subclasses must call initView to receive
 * LoginSuccessEvent, which calls doRefresh(token), and LogoutEvent, which calls doLogout.
 * initImmersionBar supplies the bar setup that SimpleImmersionFragment asks for.
 */
package com.dranonex.xiaolongmoney.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.xiaolongmoney.activity.homepage.PlayAdActivity;
import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.bean.homepage.BannerBean;
import com.dranonex.xiaolongmoney.event.LoginSuccessEvent;
import com.dranonex.xiaolongmoney.event.LogoutEvent;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.LogUtil;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.dranonex.xiaolongmoney.utils.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.SimpleImmersionFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends SimpleImmersionFragment implements View.OnClickListener{
    public static String TAG = "TAG";
    private Context context;

    /* 实际操作 */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so event handlers and go2AdPlay have a Context; it stays null until the fragment
        // is attached.
        this.context=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Subclasses should call this once from their view setup. EventBus throws if the same object
     * registers twice, so a second call on one instance fails.
     */
    public void initView(View view){
        //基本view的初始化，注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * 子类实现
     */
    public void doLogout(){}

    public void doRefresh(String token) {}

    public void doRefresh() {}

    public void doLoadMore() {}

    @Override
    public void onClick(View v) {}


    /* 通用方法 */

    /**
     * 保存accesstoken
     * @param mContext
     */
    public void saveAccessToken(Context mContext, String access_token){
        SpUtils.put(mContext, "access_token", ""+access_token);
    }

    /**
     * 获取token
     * @param mContext
     * @return
     */
    public String getAccessToken(Context mContext){
        return (String) SpUtils.get(mContext, "access_token", "");
    }

    /**
     * 移除token值
     * @param mContext
     */
    public void removeAccessToken(Context mContext){
        SpUtils.remove(mContext, "access_token");
    }

    /**
     * 去登录
     * @param mContext
     */
    public void go2Login(Context mContext){
        // Clears the token, userID and userMsg by writing empty strings, then opens LoginActivity
        // without a type extra. It posts LogoutEvent, which this fragment and other registered
        // ones receive through logoutSucceed.
        SpUtils.put(mContext, "access_token", "");
        SpUtils.put(mContext, "userID", "");
        SpUtils.put(mContext, "userMsg", "");
        startActivity(new Intent(mContext, LoginActivity.class));
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 刷新插件
     * @param smartRefreshLayout
     * @param mContext
     */
    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context mContext){
        smartRefreshLayout.setDragRate(0.3f);//显示下拉高度/手指真实下拉高度=阻尼效果
        smartRefreshLayout.setHeaderHeight(60);//设置头部高度
        smartRefreshLayout.setFooterHeight(60);//设置底部高度
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));//经典样式
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));//经典
    }

    /**
     * 初始化轮播图
     * @param mBanner
     */
    public void initBanner(Banner mBanner,final List<BannerBean> list){
        // 轮播图数据
        final List<String> images = new ArrayList<>();
        // Each item adds exactly one entry, so images keeps the same order and size as list, and a
        // banner position indexes both. A URL containing "http" is used as it is; any other value,
        // say "/img/a.png", becomes StringUtil.baseUrl + "/img/a.png".
        for (int i=0;i<list.size();i++){
            String url = list.get(i).getImage();
            if (url.contains("http")){
                images.add(url);
            }else {
                String imageUrl = StringUtil.baseUrl+url;
                images.add(imageUrl);
            }
        }

        // An empty list hides the banner, but it is still configured and started below.
        if (images.size()>0){
            mBanner.setVisibility(View.VISIBLE);
        }else {
            mBanner.setVisibility(View.GONE);
        }
        // 图片加载器(内部使用glide加载图片)
        mBanner.setImageLoader(new GlideImageLoader());
        // 设置图片网址或地址的集合
        mBanner.setImages(images);
        // 设置轮播的动画效果
        mBanner.setBannerAnimation(Transformer.Default);
        //是否自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播的时间间隔 - 毫秒
        mBanner.setDelayTime(10000);
        //不显示指示器
        mBanner.setBannerStyle(0);
        // 设置点击监听事件
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Looks up the click URL in list at the same position used for images, relying on
                // the one-to-one order built above.
                String url=list.get(position).getUrl();
                go2AdPlay(url);
            }
        });
        // 启动轮播图（记得启动）
        mBanner.start();

    }

    /* 提示话术 */

    /**
     * toast
     * @param msg0
     */
    public void showToast(Context context,String msg0){
        ToastUtil.showToast_S(context,""+msg0);
    }

    /**
     * logCat
     * @param msg0
     */
    public void sLog(String msg0){
        LogUtil.logE(msg0);
    }

    /**
     * 数据异常
     * @param e
     */
    public void dateErr(Exception e){
        sLog("数据异常");
        sLog(e.toString());
    }

    /**
     * 数据异常
     */
    public void dateErr(){
        sLog("数据异常");
    }

    /**
     * loading
     * @param mContext
     * @return
     */
    public ZLoadingDialog initLoading(Context mContext, String text, Z_TYPE z_type){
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

    /* 事件通知 */

    /**
     * 登录注册成功
     * @param loginSuccessEvent
     */
    @Subscribe
    public void loginSucceed(LoginSuccessEvent loginSuccessEvent) {
        // Uses the Context saved in onAttach and reads the token stored by the login flow, or ""
        // if none was stored.
        String access_token= (String) SpUtils.get(context, "access_token", "");
        doRefresh(access_token);
    }

    /**
     * 退出账号
     * @param logoutEvent
     */
    @Subscribe
    public void logoutSucceed(LogoutEvent logoutEvent) {
        doLogout();
    }


    /* 生命周期 */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 广告跳转链接
     */
    private void go2AdPlay(String url) {
        // Passes the banner item's URL to PlayAdActivity as the "url" extra.
        Intent intent=new Intent(context, PlayAdActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void initImmersionBar() {
        // keyboardEnable(true) lets ImmersionBar adjust the layout when the soft keyboard opens,
        // so input fields are not covered by it.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }
}
