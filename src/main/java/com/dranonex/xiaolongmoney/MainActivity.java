/*
 * Hosts a four-tab bottom bar, checks for app updates and polls a server while the user is signed
 * in. Each tab click or ChangePageEvent runs one fragment transaction. That transaction hides
 * every fragment already created, then adds the chosen one the first time or shows it again, and
 * recolours the bar. Update events lead to a dialog, then a permission request, a download and,
 * after the unknown-sources settings screen returns, an install. All of these share downloadUrl
 * and downloadUtils. Polling starts from initView, repeats every five minutes while an access
 * token is stored, and is disposed in onDestroy.
 */
package com.dranonex.xiaolongmoney;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.TooMess.TooMeeImageLoaderImpl;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.bean.homepage.Translation;
import com.dranonex.xiaolongmoney.dialog.LogoutDialog;
import com.dranonex.xiaolongmoney.event.ChangePageEvent;
import com.dranonex.xiaolongmoney.event.LogoutEvent;
import com.dranonex.xiaolongmoney.event.LogoutGo2LotteryEvent;
import com.dranonex.xiaolongmoney.event.PermissionEvent;
import com.dranonex.xiaolongmoney.event.VersionEvent;
import com.dranonex.xiaolongmoney.fragment.homepage.Fg_HomePage;
import com.dranonex.xiaolongmoney.fragment.invite.Fg_Invite;
import com.dranonex.xiaolongmoney.fragment.makemoney.Fg_Task;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_Mine;
import com.dranonex.xiaolongmoney.listener.GetRequest_Interface;
import com.dranonex.xiaolongmoney.utils.AppUtils;
import com.dranonex.xiaolongmoney.utils.DeviceUtils;
import com.dranonex.xiaolongmoney.utils.DownloadUtils;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.toomee.mengplus.manager.TooMeeManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends BaseActivity implements LogoutDialog.LogoutListener {
    /**
     * Kept as a field so anonymous listeners and utilities can use the activity as a Context
     * without qualifying this.
     */
    private Context context = MainActivity.this;
    private LinearLayout ll_HomePage;
    private LinearLayout ll_SecondPage;
    private LinearLayout ll_ThreedPage;
    private LinearLayout ll_FourPage;
    private ImageView img_first;
    private ImageView img_second;
    private ImageView img_three;
    private ImageView img_four;
    private TextView tv_first;
    private TextView tv_second;
    private TextView tv_three;
    private TextView tv_four;
    private FragmentManager fragmentManager;
    private boolean mIsExit ;
    /**
     * The four tab fragments are created lazily; null means that tab has never been opened, and
     * hideFragments relies on that to skip it.
     */
    private Fg_HomePage fg_HomePage;
    private Fg_Task fg_task;
    private Fg_Invite fg_Invite;
    private Fg_Mine fg_Mine;

    /**
     * Hex strings passed to Color.parseColor on every tab change: orange marks the selected tab
     * label, dark grey all others.
     */
    private String checkedColor = "#FF9000";
    private String uncheckedColor = "#444444";

    private BounceTopEnter mBasIn;
    private SlideBottomExit mBasOut;

    private NormalDialog dialog_updata;
    /**
     * Created only by downloadApk and read later by intallApk, so an install needs a download to
     * have been started in this activity first.
     */
    private DownloadUtils downloadUtils;
    /**
     * Filled by setVersionMsg from a VersionEvent; while it stays empty, downloadApk does nothing.
     */
    private String downloadUrl="";
    private String release = "";
    /**
     * Shared with polling: initView seeds ip and the token, and each repeat of the poll overwrites
     * both before the next request is built.
     */
    private String ip = "";
    private String access_toekn = "";
    private Disposable pollingDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // The manager must be assigned before setTabSelection, which starts a transaction with it;
        // the home tab is then shown as the first screen.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void initView(){
        super.initView();
        // This value is replaced in polling by DeviceUtils.getIPAddress before the first request
        // is sent.
        ip = DeviceUtils.getLocalIpAddress();
        // The first poll request uses this stored token; later repeats read it again from SpUtils.
        access_toekn = (String) SpUtils.get(context, "access_token", "");
        ll_HomePage = (LinearLayout) findViewById(R.id.ll_bottom_HomePage);
        ll_SecondPage = (LinearLayout) findViewById(R.id.ll_bottom_SecondPage);
        ll_ThreedPage = (LinearLayout) findViewById(R.id.ll_bottom_ThreedPage);
        ll_FourPage = (LinearLayout) findViewById(R.id.ll_bottom_FourPage);
        img_first = (ImageView) findViewById(R.id.img_HomePage);
        img_second = (ImageView) findViewById(R.id.img_SecondPage);
        img_three = (ImageView) findViewById(R.id.img_ThreedPage);
        img_four = (ImageView) findViewById(R.id.img_FourPage);
        tv_first = (TextView) findViewById(R.id.tv_HomePage);
        tv_second = (TextView) findViewById(R.id.tv_SecondPage);
        tv_three = (TextView) findViewById(R.id.tv_ThreedPage);
        tv_four = (TextView) findViewById(R.id.tv_FourPage);
        // The activity is the click listener, and onClick maps each bar item id to a tab index 0
        // to 3.
        ll_HomePage.setOnClickListener(this);
        ll_SecondPage.setOnClickListener(this);
        ll_ThreedPage.setOnClickListener(this);
        ll_FourPage.setOnClickListener(this);
        // Called last, after the token and ip have been read above, because the deferred request
        // reads those fields when it is subscribed.
        polling();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bottom_HomePage:
                setTabSelection(0);
                break;
            case R.id.ll_bottom_SecondPage:
                setTabSelection(1);
                break;
            case R.id.ll_bottom_ThreedPage:
                setTabSelection(2);
                break;
            case R.id.ll_bottom_FourPage:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four tabs to their plain icon and grey text, so each selection method only has to
     * highlight the one it picks.
     */
    private void clearSelection() {
        img_first.setImageResource(R.drawable.home);
        tv_first.setTextColor(Color.parseColor(uncheckedColor));
        img_second.setImageResource(R.drawable.earn);
        tv_second.setTextColor(Color.parseColor(uncheckedColor));
        img_three.setImageResource(R.drawable.invite);
        tv_three.setTextColor(Color.parseColor(uncheckedColor));
        img_four.setImageResource(R.drawable.mine);
        tv_four.setTextColor(Color.parseColor(uncheckedColor));
    }

    /**
     * Hides only the fragments created so far; hiding all of them first keeps exactly one visible
     * after the caller shows or adds its choice.
     */
    private void hideFragments(FragmentTransaction transaction){
        if(fg_HomePage!= null){
            transaction.hide(fg_HomePage);
        }
        if(fg_task!= null){
            transaction.hide(fg_task);
        }
        if(fg_Invite!= null){
            transaction.hide(fg_Invite);
        }
        if(fg_Mine!= null){
            transaction.hide(fg_Mine);
        }

    }

    /**
     * Index 0 to 3 picks home, task, invite or mine. A fragment is constructed and added under its
     * tag on the first visit and only shown afterwards, so its state survives tab switches. Any
     * other index leaves every tab grey and every fragment hidden.
     */
    private void setTabSelection(int index){
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index){
            case 0:
                img_first.setImageResource(R.drawable.home_clicked);
                tv_first.setTextColor(Color.parseColor(checkedColor));
                if (fg_HomePage == null){
                    fg_HomePage = new Fg_HomePage();
                    transaction.add(R.id.Fragment,fg_HomePage,"homePageFragment");
                }else{
                    transaction.show(fg_HomePage);
                }
                break;
            case 1:
                img_second.setImageResource(R.drawable.earn_clicked);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_task == null){
                    fg_task = new Fg_Task();
                    transaction.add(R.id.Fragment,fg_task,"secondPageFragment");
                }else{
                    transaction.show(fg_task);
                }
                break;
            case 2:
                img_three.setImageResource(R.drawable.invite_clicked);
                tv_three.setTextColor(Color.parseColor(checkedColor));
                if (fg_Invite == null){
                    fg_Invite = new Fg_Invite();
                    transaction.add(R.id.Fragment,fg_Invite,"threePageFragment");
                }else{
                    transaction.show(fg_Invite);
                }
                break;
            case 3:
                img_four.setImageResource(R.drawable.mine_clicked);
                tv_four.setTextColor(Color.parseColor(checkedColor));
                if (fg_Mine == null){
                    fg_Mine = new Fg_Mine();
                    transaction.add(R.id.Fragment,fg_Mine,"fourPageFragment");
                }else{
                    transaction.show(fg_Mine);
                }
                break;
                default:
                    break;

        }
        // Plain commit, so this runs only from onCreate and click handlers while the activity
        // state is live.
        transaction.commit();

    }

    /**
     * 跳转到指定页面内的某个子页面
     * @param index
     */
    private void setInPageSelection(int index){
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index){
            case 0:
                // The argument matches the tab highlighted just below: 1 for the task tab, 2 for
                // the invite tab in case 3.
                setFourPageBar(1);
                img_second.setImageResource(R.drawable.earn_clicked);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_task == null){
                    fg_task = new Fg_Task(0);
                    transaction.add(R.id.Fragment,fg_task,"secondPageFragment");
                }else{
                    // An existing fragment is switched to the wanted inner page before it is
                    // shown, because its constructor argument only applies on the first creation.
                    fg_task.setChecked_changePage(0);
                    transaction.show(fg_task);
                }
                break;
            case 1:
                setFourPageBar(1);
                img_second.setImageResource(R.drawable.earn_clicked);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_task == null){
                    fg_task = new Fg_Task(1);
                    transaction.add(R.id.Fragment,fg_task,"secondPageFragment");
                }else{
                    fg_task.setChecked_changePage(1);
                    transaction.show(fg_task);
                }
                break;
            case 2:
                setFourPageBar(1);
                img_second.setImageResource(R.drawable.earn_clicked);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_task == null){
                    fg_task = new Fg_Task(3);
                    transaction.add(R.id.Fragment,fg_task,"secondPageFragment");
                }else{
                    fg_task.setChecked_changePage(3);
                    transaction.show(fg_task);
                }
                break;
            case 3:
                setFourPageBar(2);
                img_three.setImageResource(R.drawable.invite_clicked);
                tv_three.setTextColor(Color.parseColor(checkedColor));
                if (fg_Invite == null){
                    fg_Invite = new Fg_Invite();
                    transaction.add(R.id.Fragment,fg_Invite,"threePageFragment");
                }else{
                    transaction.show(fg_Invite);
                }
                break;
            default:
                break;

        }
        // Allows state loss because this runs from an event handler, which may arrive after the
        // activity has saved its state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly: the key is consumed and LogoutDialog decides,
        // calling back logoutApp or go2Lottery.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogoutDialog dialog = new LogoutDialog();
            // Uses the framework fragment manager, not the support manager that holds the tabs.
            dialog.show(getFragmentManager(),"");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending five-minute timer and any request in flight; the null check covers the
        // case where the subscription never reached onSubscribe.
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
        }
    }


    @Subscribe
    public void setVersion(VersionEvent event){
        // Passes the event fields straight through; sum is compared with the installed version
        // code.
        setVersionMsg(event.getVersion(),event.getSum(),event.getUrl(),event.getRelease());
    }

    public void setVersionMsg(String version,int sum,String url,String release) {
        AppUtils.getVersionName(context);
        // Only the numeric version code decides; for example installed code 5 with sum 6 shows the
        // dialog, while sum 5 or lower shows nothing.
        int versionCode = AppUtils.getVersionCode(context);
        // URL and notes are stored even when no update is offered, so downloadApk always uses the
        // values from the latest event.
        this.downloadUrl = url;
        this.release = release;
        if ( versionCode < sum){
            //有新版本
            showUpdataDialog(release);
        }
    }

    /**
     *1.弹框
     *2.如果取消，取消
     *3.如果点击，申请权限，下载
     * @param content
     */
    private void showUpdataDialog(String content ) {
        // A new dialog is built for each update event and held in the field so both button
        // listeners can dismiss it.
        dialog_updata = new NormalDialog(context);
        dialog_updata.title("发现新版本")
                .content(""+content)
                .style(NormalDialog.STYLE_TWO)
                .titleTextSize(20)
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();
        // STYLE_TWO has two buttons: the first listener only closes the dialog, the second closes
        // it and starts the permission and download chain.
        dialog_updata.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog_updata.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog_updata.dismiss();
                requestAllPower();
            }
        });
    }


    /**
     * 1.申请权限
     * 2.下载
     */
    public void requestAllPower() {
        // Downloads at once only when both storage write and package install are already granted;
        // otherwise it asks, unless a storage rationale should be shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
            //已允许
            downloadApk();
        } else {
            //申请权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //拒绝过了的回调
                showToast("请去设置里面允许读写权限和安装权限");
            }else {
                // READ_EXTERNAL_STORAGE is asked for as well, but the result handler only checks
                // the first entry, WRITE_EXTERNAL_STORAGE.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, StringUtil.requestCode_Install);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code tells the two permission flows apart: install leads to a download, the
        // TooMee code starts that SDK.
        if (requestCode == StringUtil.requestCode_Install) {
            //下载、安装的权限
            boolean IsOnPermission = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (IsOnPermission) {
                //点击同意授权
                downloadApk();
            } else {
                showToast("下载失败，请先允许文件读取权限");
            }
        }else if ( requestCode == StringUtil.requestCode_Phone_TooMee){
            // The SDK is started with the stored userID, which falls back to an empty string; any
            // exception is printed and ignored, so this branch never crashes the activity.
            try {
                String userID = (String) SpUtils.get(context , "userID" , "");
                Log.i("go2TooMee","userId:" +userID);
                TooMeeManager.init(context,"YOUR_TOOMEE_APP_ID",userID
                        ,"YOUR_TOOMEE_APP_KEY",new TooMeeImageLoaderImpl(context));
                TooMeeManager.start(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载
     */
    public void downloadApk() {
        // A null or empty URL, for example before any VersionEvent, makes this a silent no-op.
        if ( downloadUrl == null || downloadUrl.equals("")){
        }else{
            // A fresh DownloadUtils replaces any earlier one, so intallApk later installs the
            // download id of the most recent call.
            downloadUtils = new DownloadUtils(context);
            downloadUtils.setSetting(false);
            downloadUtils.downloadAPK(downloadUrl, "小龙赚钱.apk");
        }
    }


    public void intallApk() {
        // Requires downloadApk to have run in this activity, since downloadUtils is assigned only
        // there.
        long downloadApkId = downloadUtils.getDownloadId();
        downloadUtils.installAPK(downloadApkId);
    }


    /**
     * 没有安装权限时跳转到设置页面
     * @param event
     */
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setInstallPermission(PermissionEvent event){
        // Opens the settings screen only when the event reports that the install setting is not
        // yet on.
        if ( !event.isSetting()){
            startInstallPermissionSettingActivity();
        }
    }

    /**
     * 打开允许安装未知来源应用的设置页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package URI points the settings screen at this app's own entry rather than at the
        // full list.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The request code must match the check in onActivityResult, which installs on return.
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            // Only RESULT_OK from the settings screen triggers the install; any other result code
            // shows the failure toast.
            if ( resultCode == RESULT_OK){
                //设置应用了,可以安装app
                intallApk();
            }else {
                showToast("安装失败，请先允许安装权限");
            }
        }
    }

    @Override
    public void logoutApp() {
        // Callback from LogoutDialog; finishing here is the only exit path, since onKeyDown
        // consumes back.
        finish();
    }

    @Override
    public void go2Lottery() {
        EventBus.getDefault().post(new LogoutGo2LotteryEvent());
    }

    @Subscribe
    public void changePage(ChangePageEvent event){
        // Types 0 to 3 pass through as the same setInPageSelection index; any other value is
        // ignored.
        int type = event.getType();
        if ( type == 0){
            setInPageSelection(0);
        }else if ( type == 1){
            setInPageSelection(1);
        }else if ( type == 2){
            setInPageSelection(2);
        }else if ( type == 3 ){
            setInPageSelection(3);
        }
    }

    @Subscribe
    public void logOut(LogoutEvent event){
        // Finishing also runs onDestroy, which stops the polling loop.
        finish();
    }

    private void polling(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StringUtil.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        GetRequest_Interface request = retrofit.create(GetRequest_Interface.class);
        // This read replaces the address set in initView and is the value the first deferred
        // request sends.
        ip = DeviceUtils.getIPAddress(context);
        // Deferred so that each repeat asks with the token and IP just read below. A failed request
        // ends its round empty, so the next one still comes five minutes later.
        Observable<Translation> observable = Observable.defer(new Callable<ObservableSource<Translation>>() {
            @Override
            public ObservableSource<Translation> call() throws Exception {
                // The token and ip fields are read here at subscription time, not when the
                // observable is built.
                return request.getCall(access_toekn,ip).onErrorResumeNext(Observable.<Translation>empty());
            }
        });
        observable
                .repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Observable<Object> objectObservable) throws Exception {
                        return objectObservable.flatMap(new Function<Object, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                                // Both values are re-read before each repeat, so a new login token
                                // or network address is used by the next request.
                                ip = DeviceUtils.getIPAddress(context);
                                access_toekn = (String) SpUtils.get(context, "access_token", "");
                                // A missing or empty token ends polling, for example after logout
                                // clears the stored token.
                                if (access_toekn != null && !access_toekn.equals("")){
                                    // 延时5分钟后重新请求，实现轮询
                                    return Observable.just(1).delay(300000, TimeUnit.MILLISECONDS);

                                }else{
                                    // Emitting an error, not completing, stops repeatWhen and ends
                                    // the chain in onError with this message.
                                    return Observable.error(new Throwable("轮询结束"));
                                }

                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Translation>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        sLog("onSubscribe");
                        // Stored so onDestroy can dispose the whole loop, including a pending
                        // five-minute delay.
                        pollingDisposable = d;
                    }

                    @Override
                    public void onNext(Translation translation) {
                        sLog("onNext");
                        // Each response is only logged; nothing in the UI depends on the poll
                        // result.
                        sLog(translation.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLog("onError");
                        sLog(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        sLog("onComplete");
                    }



                });

    }

}
