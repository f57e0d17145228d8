/*
 * Shows one quick task and lets the user accept it, give it up or swap it for a task already held.
 * It also downloads and installs the task's APK, then launches the installed app under a bound
 * monitoring service until a completion event arrives. Every server call posts a form with
 * access_token and task ids on a background thread through the shared OkHttpClient. The response
 * text goes through handler message codes to a parse method on the main thread. getPageData runs
 * first from initView and fills downloadUrl, packageName, is_accept, is_old, tasktime and
 * myexecution_day, which setBottomStatus, onClick and the download code read later. Downloads run
 * checkSDCardPermission, then initApk, then start, with DesListener feeding refreshUi; a
 * ComplateQuickTaskEvent ends the run by submitting or failing the task.
 */
package com.dranonex.xiaolongmoney.activity.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.adapter.makemoney.TaskDetailDayAdapter;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.bean.makemoney.ApkModel;
import com.dranonex.xiaolongmoney.bean.makemoney.StepCardBean;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetaiDayEntity;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetailDayBean;
import com.dranonex.xiaolongmoney.customer.CountDownTimer;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.dranonex.xiaolongmoney.customer.progress.AnimDownloadProgressButton;
import com.dranonex.xiaolongmoney.dialog.AccountViolationDialog;
import com.dranonex.xiaolongmoney.dialog.TaskFaildDialog;
import com.dranonex.xiaolongmoney.dialog.TaskGiveupDialog;
import com.dranonex.xiaolongmoney.dialog.TaskGiveupOldDialog;
import com.dranonex.xiaolongmoney.dialog.TaskSucceedDialog;
import com.dranonex.xiaolongmoney.event.ComplateQuickTaskEvent;
import com.dranonex.xiaolongmoney.event.TaskSubmitSucceedEvent;
import com.dranonex.xiaolongmoney.listener.AccountListener;
import com.dranonex.xiaolongmoney.listener.HighPriceListener;
import com.dranonex.xiaolongmoney.service.SpiderService;
import com.dranonex.xiaolongmoney.utils.ApkUtils;
import com.dranonex.xiaolongmoney.utils.DisplayUtils;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.dranonex.xiaolongmoney.utils.SystemTool;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Passes itself to the dialogs it creates. The overridden giveUpTask, giveUpOldTask, complateTask,
 * noPassSure and connectKefu are the callbacks of the two listener interfaces it implements.
 */
public class QuickTaskDetailActivity extends BaseActivity implements HighPriceListener, AccountListener {

    private TitleBar tb_quickTaskDetail;
    private LinearLayout ll_quickTaskDetail_content;
    private RoundedImageView icon_quickTaskDetail;
    private TextView tv_quickTaskDetail_jiner;
    private TextView tv_quickTaskaskDetail_name;
    private TextView tv_taskDetail_countdown;
    private RecyclerView rv_quickTaskDetail_day;
    private TextView tv_bottom_accept_task;
    private Context context = this;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * One client serves all five request kinds; the 100-second read timeout gives slow responses
     * time to finish before onFailure fires.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * onCreate replaces these with the intent extras of the same names. taskPrice and taskTitle
     * are only displayed, while access_token and taskID go into every request.
     */
    private String access_token = "";
    private String taskID = "0";
    private String taskPrice = "";
    private String taskTitle = "";
    private String taskImage = "";
    /**
     * Backing list of the day strip; the adapter holds this same list, so parsePageData clears and
     * refills it and then only notifies the adapter.
     */
    private List<TaskDetaiDayEntity> list_day = new ArrayList<>();
    private TaskDetailDayAdapter adapter;
    private MyLinearLayoutManager layoutManager;
    /**
     * Chosen in parsePageData from the apk or url field. An empty string means nothing to
     * download, and every check also rejects the literal text "null", which org.json's getString
     * returns for a JSON null.
     */
    private String downloadUrl = "";
    /**
     * Server flags kept as strings. is_accept "1" selects the accepted layout in setBottomStatus;
     * is_old only picks which toast blocks acceptance when the app is already installed.
     */
    private String is_accept = "0";
    private String is_old = "0";
    /**
     * Package of the task app. It comes from the page data's application field and is overwritten
     * from the downloaded APK once a download finishes; it is then used both to test installation
     * and to launch the app.
     */
    private String packageName ="";
    /**
     * Built once by setBottomStatus, then cancelled and cleared on give-up and in onDestroy, so a
     * later acceptance builds a fresh one from the new tasktime.
     */
    private CountDownTimer countDownTimer;
    /**
     * Deadline in epoch seconds from the server's countdown field; setBottomStatus multiplies it
     * by 1000 before subtracting the millisecond clock.
     */
    private long tasktime = 0;
    /**
     * Step-card views added to the content layout, kept so addCardStep can remove them before
     * inserting a new set.
     */
    private List<View> list_stepView = new ArrayList<>();
    private AnimDownloadProgressButton downloadProgress;
    /**
     * Set when submission succeeds so that onResume shows the success dialog exactly once, after
     * which it resets the flag.
     */
    private Boolean isSucceed = false;
    private static final int REQUEST_PERMISSION_STORAGE    = 0x01;
    /**
     * Request codes for the settings screens opened by startService; onActivityResult acts only on
     * REQUESTCODE_OVER.
     */
    private static final int REQUESTCODE_USAGE = 1232;
    private static final int REQUESTCODE_OVER = 1234;
    /**
     * Non-null only while bound to SpiderService; onDestroy and complateQuickTask unbind only when
     * it is set.
     */
    private  SpiderService appService;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

             // Once bound, the service is taken from its binder and told to showMyInfo; the cast
             // expects the binder to be a SpiderService.MyAppBinder.
             appService =((SpiderService.MyAppBinder)service).getService();
            appService.showMyInfo();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Cleared when the connection drops, so the later unbind checks skip it.
            appService=null;

        }
    };

    /**
     * Current day of the task as sent by the server. A value of 1 or less keeps the give-up action
     * and the countdown visible, and any later day hides them.
     */
    private int myexecution_day = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    showToast("检查网络连接");
                    break;
                case 1:
                    parsePageData((String) msg.obj);
                    break;
                case 2:
                    showToast("接受任务失败");
                    break;
                case 3:
                    parseAcceptTask((String) msg.obj);
                    break;
                case 4:
                    showToast("放弃任务失败");
                    break;
                case 5:
                    parseGiveUpTask((String) msg.obj);
                    break;
                case 6:
                    showToast("提交任务失败");
                    break;
                case 7:
                    parseSubmitTask((String) msg.obj);
                    break;
                case 8:
                    showToast("接受任务失败");
                    break;
                case 9:
                    parseGiveUpOldTask((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for every download. With storage permission already granted it builds the
     * ApkModel and starts or toggles the task at once; otherwise onRequestPermissionsResult runs
     * the same two steps once the user grants it.
     */
    protected void checkSDCardPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }else{
            initApk(downloadUrl);
            start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // An empty grantResults array means the request was interrupted, and it is handled the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initApk(downloadUrl);
                start();
            } else {
                showToast("权限被禁止，无法下载文件！");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.yello)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.white)
                .init();
        setContentView(R.layout.layout_quick_task_detail);
        // Reads the five extras supplied by the launching screen; taskImage must be present,
        // because initView calls contains on it.
        access_token = getIntent().getStringExtra("access_token");
        taskID = getIntent().getStringExtra("taskID");
        taskPrice = getIntent().getStringExtra("taskPrice");
        taskTitle = getIntent().getStringExtra("taskTitle");
        taskImage = getIntent().getStringExtra("taskImage");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tb_quickTaskDetail = findViewById(R.id.tb_quickTaskDetail);
        ll_quickTaskDetail_content = findViewById(R.id.ll_quickTaskDetail_content);
        icon_quickTaskDetail = findViewById(R.id.icon_quickTaskDetail);
        tv_quickTaskDetail_jiner = findViewById(R.id.tv_quickTaskDetail_jiner);
        tv_quickTaskaskDetail_name = findViewById(R.id.tv_quickTaskaskDetail_name);
        tv_taskDetail_countdown = findViewById(R.id.tv_taskDetail_countdown);
        rv_quickTaskDetail_day = findViewById(R.id.rv_quickTaskDetail_day);
        tv_bottom_accept_task = findViewById(R.id.tv_bottom_accept_task);
        ll_download = findViewById(R.id.ll_download);
        downloadSize = findViewById(R.id.downloadSize);
        tvProgress = findViewById(R.id.tvProgress);
        netSpeed = findViewById(R.id.netSpeed);
        downloadProgress = findViewById(R.id.progress);
        // Horizontal day strip bound to list_day through the adapter; it stays empty until
        // parsePageData fills it.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        rv_quickTaskDetail_day.setLayoutManager(layoutManager);
        //设置adapter
        adapter = new TaskDetailDayAdapter(list_day);
        rv_quickTaskDetail_day.setAdapter(adapter);
        tv_quickTaskDetail_jiner.setText("+"+taskPrice);
        tv_quickTaskaskDetail_name.setText(""+taskTitle);
        // An image path containing "http" is used as it is; anything else is treated as a relative
        // key and prefixed with StringUtil.baseQiNiu.
        if (taskImage.contains("http")){
            imageLoader.displayImage(context, taskImage,icon_quickTaskDetail);
        }else{
            imageLoader.displayImage(context, StringUtil.baseQiNiu+taskImage,icon_quickTaskDetail);
        }
        tb_quickTaskDetail.setOnTitleBarListener(new OnTitleBarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right title-bar view is the give-up action; setBottomStatus shows it only
                // for an accepted task on day 1 or earlier.
                showTaskGiveupDialog(taskID);
            }
        });
        // Called with the initial "0", so the screen starts in the not-accepted layout until the
        // page data says otherwise.
        setBottomStatus(is_accept);
        //接受任务
        tv_bottom_accept_task.setOnClickListener(this);
        //下载
        downloadProgress.setOnClickListener(this);
        downloadProgress.setProgress(0);
        downloadProgress.setCurrentText("下载");
        //获取页面信息
        getPageData(access_token,taskID);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The download button follows a fixed priority. An APK downloaded here is launched if
            // installed, or sent to the installer if not. A missing URL shows a failure toast. An
            // app already installed is launched. Otherwise the download starts, or through start
            // pauses or resumes.
            case R.id.progress:
                if(installFlag==1 && apkFile!=null){
                    if(ApkUtils.isAvailable(QuickTaskDetailActivity.this,apkFile)){
                        startService(packageName);
                    }else{
                        ApkUtils.install_(context,apkFile);
                    }
                }else{
                    if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                        showToast("下载失败");
                    }else{
                        if(packageName!=null && !packageName.equals("")){
                            if(ApkUtils.isAvailable(context,packageName)){
                                startService(packageName);
                            }else{
                                //下载
                                checkSDCardPermission();
                            }
                        }else{
                            checkSDCardPermission();
                        }
                    }
                }
                break;
            // Acceptance is refused while the task app is installed. is_old only changes the toast
            // wording; in both branches an uninstalled app leads to acceptTask.
            case R.id.tv_bottom_accept_task:
                if(is_old.equals("0")){
                    if(ApkUtils.isAvailable(context,packageName)){
                        showToast("您已安装过此应用，领取失败。");
                    }else{
                        //接受任务
                        acceptTask(access_token,taskID);
                    }
                }else{
                    if(ApkUtils.isAvailable(context,packageName)){
                        showToast("您已安装，请卸载后再领取");
                    }else{
                        acceptTask(access_token,taskID);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //移除统一个key的监听
        if(task!=null){
            task.unRegister("DesListener");
        }
        if (appService!=null){
            unbindService(conn);
        }
    }

    /**
     * 初始化step
     */
    private List<StepCardBean> initStepCardData(){
        // Builds three fixed cards with identical HTML bodies, in the shape addCardStep accepts.
        List<StepCardBean> list = new ArrayList<>();
        list.add(new StepCardBean("第一步","<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        list.add(new StepCardBean("第二步","<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        list.add(new StepCardBean("第三步","<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        return list;
    }

    /**
     * 初始化day data
     */
    private void initDayData(){
        // Fixed sample of eight days. The first is past (type 0, false), the second is current
        // (type 0, true) and the rest are future (type 2); the strip then scrolls to that second
        // entry.
        list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean("01","1",false)));
        list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean("02","3",true)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("03","5",false)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("04","7",false)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("05","9",false)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("06","10",false)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("07","10",false)));
        list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean("08","99",false)));
        adapter.notifyDataSetChanged();
        rv_quickTaskDetail_day.scrollToPosition(1);
    }

    private void addCardStep(List<StepCardBean> list){
        // Removes the previous cards first, so a second page load replaces the step cards instead
        // of duplicating them.
        for(int i = 0; i < list_stepView.size(); i++){
            ll_quickTaskDetail_content.removeView(list_stepView.get(i));
        }
        if (list.size()>0){
            for(int i =0;i<list.size();i++){
                StepCardBean bean = list.get(i);
                String step = bean.getStep();
                String content = bean.getContent();
                // Each card is inflated without a parent, so its LinearLayout params and dp
                // margins (12 left, 11 top, 13 right, 13 bottom) are set explicitly.
                View stepView = LayoutInflater.from(context).inflate(R.layout.item_card_step, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtils.dp2px(context,12),DisplayUtils.dp2px(context,11),DisplayUtils.dp2px(context,13),DisplayUtils.dp2px(context,13));
                stepView.setLayoutParams(params);
                TextView item_card_step = stepView.findViewById(R.id.item_card_step);
                WebView item_card_web = stepView.findViewById(R.id.item_card_web);
                item_card_step.setText(step);
                // The HTML is loaded with StringUtil.baseUrl as its base, so relative image and
                // link paths in the step content resolve against the server.
                item_card_web.loadDataWithBaseURL(StringUtil.baseUrl, content, "text/html; charset=UTF-8", null,null);
                // Cards go after the first three children of the content layout, in server order;
                // card i lands at index 3+i.
                ll_quickTaskDetail_content.addView(stepView,3+i);
                list_stepView.add(stepView);
            }
        }
    }

    /**
     * 根据是否已接受任务设置底部状态
     */
    private void setBottomStatus(String is_accept){
        // In the accepted state this hides the accept button and shows the download area. It
        // toggles the give-up action and countdown by day, labels the button by whether the
        // package is installed, and runs the countdown.
        if(is_accept.equals("1")){
            //接受任务按钮
            tv_bottom_accept_task.setVisibility(View.GONE);
            //放弃任务按钮
            if(myexecution_day>1){
                tb_quickTaskDetail.getRightView().setVisibility(View.INVISIBLE);
            }else{
                tb_quickTaskDetail.getRightView().setVisibility(View.VISIBLE);
            }
            //倒计时
            if(myexecution_day>1){
                tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
            }else{
                tv_taskDetail_countdown.setVisibility(View.VISIBLE);
            }
            if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                ll_download.setVisibility(View.VISIBLE);
            }else{
                ll_download.setVisibility(View.VISIBLE);
            }
            sLog("packageName=="+packageName);
            if(packageName!=null && !packageName.equals("")){
                if(ApkUtils.isAvailable(context,packageName)){
                    sLog("已经安装");
                    downloadProgress.setCurrentText("打开试玩");
                }else{
                    sLog("未安装");
                    downloadProgress.setCurrentText("下载");
                }
            }else{
                sLog("未安装");
                downloadProgress.setCurrentText("下载");
            }
            // The timer is built only once, so repeated calls keep the first deadline, and
            // tasktime must already hold the server countdown. For example, a tasktime 90 seconds
            // past the current clock gives a timeLong of 90000 ms, ticking every 1000 ms on the
            // countdown TextView with "任务过期" passed in.
            if(countDownTimer==null){
                long currentTime = System.currentTimeMillis();
                sLog("currentTime="+currentTime);
                long timeLong = tasktime*1000-currentTime;
                sLog("timeLong="+timeLong);
                countDownTimer = new CountDownTimer(timeLong, 1000,tv_taskDetail_countdown,"任务过期",false);
            }
            // start is called on every accepted-state call, including when the timer already
            // existed.
            countDownTimer.start();
        }else{
            //接受任务按钮
            tv_bottom_accept_task.setVisibility(View.VISIBLE);
            //下载进度
            ll_download.setVisibility(View.GONE);
            //放弃任务按钮
            tb_quickTaskDetail.getRightView().setVisibility(View.INVISIBLE);
            //倒计时
            tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 放弃任务提示
     */
    private void showTaskGiveupDialog(String taskID){
        // The task id and this activity, which implements giveUpTask, are handed to the dialog.
        new TaskGiveupDialog(taskID,this).show(getSupportFragmentManager(), "TaskGiveupDialog");
    }

    /**
     * 放弃旧任务提示
     */
    private void showTaskGiveupOldDialog(String oldTaskID,String newTaskID){
        // Both ids and this activity are handed to the dialog; giveUpOldTask takes the same two
        // ids in the same order.
        new TaskGiveupOldDialog(oldTaskID,newTaskID,this).show(getSupportFragmentManager(), "TaskGiveupOldDialog");
    }

    /**
     * 获取页面数据
     * @param access_token
     * @param taskID
     */
    private void getPageData(String access_token,String taskID){
        // The request is enqueued, so OkHttp calls back on its own thread. Results are therefore
        // passed to the handler as code 0 on failure or code 1 with the body, and parsePageData
        // touches views on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", taskID)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(StringUtil.baseUrl+StringUtil.getTaskDetail)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches onResponse, so an error page also goes to
                        // parsePageData and ends in its JSONException branch when it is not JSON.
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what= 1;
                        message.obj=string;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Code 0 refreshes all task state from data. Code 2 sends the user to log in and closes this
     * screen, and any other code just shows msg.
     */
    private void parsePageData(String string){
        try {
            JSONObject jsonObj = new JSONObject(string);
            int code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            if(code==0){
                JSONObject data = jsonObj.getJSONObject("data");
                //是否更换新任务
                is_old = data.getString("is_old");
                sLog("is_old=="+is_old);
                //每天任务
                JSONArray dayArray = data.getJSONArray("day_price");
                int execution_day = data.getInt("execution_day");
                this.myexecution_day = execution_day;
                if(dayArray!=null && dayArray.length()>0){
                    list_day.clear();
                    for(int i = 0; i < dayArray.length(); i++){
                        String day_price = (String) dayArray.get(i);
                        // Days are split around execution_day: earlier days get type 0 with false,
                        // the current day type 0 with true, and later days type 2. For example,
                        // execution_day 3 with five prices makes days 1 and 2 past, day 3 current
                        // and days 4 and 5 future, and the strip scrolls to index 2. With
                        // execution_day 0, every day is type 2.
                        if(i<(execution_day-1)){
                            list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean(""+(i+1),day_price,false)));
                        }else if(i==(execution_day-1)){
                            list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean(""+(i+1),day_price,true)));
                        }else{
                            list_day.add(new TaskDetaiDayEntity(2, new TaskDetailDayBean(""+(i+1),day_price,false)));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    rv_quickTaskDetail_day.scrollToPosition(execution_day-1);
                }
                //说明卡片
                JSONArray step = data.getJSONArray("images");
                // Steps with empty content are skipped; an empty images array leaves the existing
                // cards in place.
                if(step!=null && step.length()>0){
                    List<StepCardBean> list = new ArrayList<>();
                    for(int i = 0; i < step.length(); i++){
                        JSONObject stepObj  = (JSONObject) step.get(i);
                        String stepStr  = stepObj.getString("step");
                        String content  = stepObj.getString("content");
                        if(content!=null && !content.equals("")){
                            StepCardBean bean = new StepCardBean(stepStr,content);
                            list.add(bean);
                        }
                    }
                    addCardStep(list);
                }
                //倒计时
                tasktime = data.getLong("countdown");
                //下载链接
                String apk = data.getString("apk");
                String url = data.getString("url");
                // apk wins over url. A full http link is used as it is, and a relative apk path is
                // prefixed with StringUtil.baseQiNiu, so apk "x.apk" becomes baseQiNiu followed by
                // "x.apk". url is used only when apk is empty or "null".
                if(apk == null || apk.equals("") || apk.equals("null")){
                    if(url==null || url.equals("") || url.equals("null")){
                        downloadUrl = "";
                    }else{
                        downloadUrl = url;
                    }
                }else{
                    if(apk.contains("http")){
                        downloadUrl = apk;
                    }else{
                        downloadUrl = StringUtil.baseQiNiu+apk;
                    }
                }
                sLog("downloadUrl="+downloadUrl);
                //包名
                packageName = data.getString("application");
                //是否接受任务
                is_accept = data.getString("is_accept");
                // packageName and is_accept have to be set before this call, since setBottomStatus
                // also reads downloadUrl, tasktime and myexecution_day from this load.
                setBottomStatus(is_accept);
                sLog("myexecution_day=="+myexecution_day);
            }else if (code == 2){
                go2Login(context);
                finish();
            }else{
                showToast(""+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 接受任务
     * @param access_token
     * @param taskID
     */
    private void acceptTask(String access_token,String taskID){
        // Posts code 2 on network failure and code 3 with the body for parseAcceptTask.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", taskID)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(StringUtil.baseUrl+StringUtil.acceptTask)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what= 3;
                        message.obj=string;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseAcceptTask(String string){
        try {
            JSONObject jsonObj = new JSONObject(string);
            int code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            // On success the countdown deadline is refreshed and the screen switches to the
            // accepted layout. The button is then labelled for opening if the app is installed;
            // otherwise the download starts when a URL exists.
            if(code==0){
                JSONObject data = jsonObj.getJSONObject("data");
                //获取任务时间
                tasktime = data.getLong("countdown");
                showToast(""+msg);
                // is_accept is set locally instead of reloading the page, so every other field
                // keeps its value from the last page load.
                is_accept = "1";
                setBottomStatus(is_accept);

                if(packageName!=null && !packageName.equals("")){
                    if(ApkUtils.isAvailable(context,packageName)){
                        sLog("已经安装");
                        downloadProgress.setCurrentText("打开试玩");
                    }else{
                        // 下载
                        sLog("未安装");
                        if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                            showToast("下载失败");
                            downloadProgress.setCurrentText("下载");
                        }else{
                            checkSDCardPermission();
                        }
                    }
                }else{
                    sLog("未安装");
                    if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                        showToast("下载失败");
                        downloadProgress.setCurrentText("下载");
                    }else{
                        //下载
                        checkSDCardPermission();
                    }
                }
            }else if(code == 666){
                String dataStr = jsonObj.getString("data");
                showTaskGiveupOldDialog(dataStr,taskID);
            }else if(code== 132){
                showAccountViolationDialog();
            }else{
                showToast(""+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 提交任务
     */
    private void submitTask(String access_token,String taskID){
        // Called from complateQuickTask when the monitored run reports completion; it posts code 6
        // on failure and code 7 with the body.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", taskID)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl+StringUtil.submitQuickTask)
                        .post(requestBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what= 7;
                        message.obj=string;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseSubmitTask(String string){
        try {
            JSONObject jsonObject = new JSONObject(string);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // Success only marks isSucceed and calls doRefresh; the success dialog itself waits
            // for onResume.
            if (code==0){
                isSucceed = true;
                doRefresh();
            }else if(code== 132){
                showAccountViolationDialog();
            }else{
                showToast(""+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 初始化下载对象
     */
    private ApkModel apk;
    /**
     * Percent formatter with two fraction digits, built in initApk. refreshUi relies on it, and
     * initApk always runs before start registers the listener that calls refreshUi.
     */
    private NumberFormat numberFormat;
    /**
     * An empty URL leaves apk untouched, so start reports failure if apk was never built. When
     * OkDownload already holds a task for the URL from an earlier visit, it is re-attached with a
     * new listener and its stored progress is painted at once.
     */
    private void initApk(String downloadUrl){
        if(downloadUrl!=null && !downloadUrl.equals("")){
            apk = new ApkModel();
            apk.url = downloadUrl;
            numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            if (OkDownload.getInstance().hasTask(apk.url)) task = OkDownload.getInstance().getTask(apk.url).register(new DesListener("DesListener"));
            //更新界面
            if (task != null) refreshUi(task.progress);
        }

    }

    @Override
    public void giveUpTask(String taskID) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", taskID)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(StringUtil.baseUrl+StringUtil.giveUpTask)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what= 5;
                        message.obj=string;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    @Override
    public void complateTask() {
        finish();
    }

    @Override
    public void noPassSure() {
        finish();
    }

    private void parseGiveUpTask(String string){
        try {
            JSONObject jsonObj = new JSONObject(string);
            int code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            // On success the page is reloaded, so the layout follows whatever is_accept the server
            // now reports.
            if(code==0){
                showToast(""+msg);
                // The given-up task's countdown ends here; accepting again starts a new one.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                //刷新信息
                getPageData(access_token,taskID);
            }else if(code== 132){
                showAccountViolationDialog();
            }else{
                showToast(""+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 放弃任务请求
     */
    @Override
    public void giveUpOldTask(String oldTaskID, String newTaskID) {
        // Sends both ids: old_task is the task being dropped and task_id the one being taken.
        // Posts code 8 on failure and code 9 with the body.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("old_task", oldTaskID)
                        .add("task_id", newTaskID)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl+StringUtil.giveUpOldTask)
                        .post(requestBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.obj=string;
                        message.what = 9;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseGiveUpOldTask(String string){
        try {
            JSONObject jsonObj = new JSONObject(string);
            int code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            if (code==0){
                showToast(""+msg);
                //刷新信息
                getPageData(access_token,taskID);

                if(packageName!=null && !packageName.equals("")){
                    if(ApkUtils.isAvailable(context,packageName)){
                        sLog("已经安装");
                        downloadProgress.setCurrentText("打开试玩");
                    }else{
                        // 下载
                        sLog("未安装");
                        if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                            showToast("下载");
                        }else{
                            checkSDCardPermission();
                        }
                    }
                }else{
                    sLog("未安装");
                    if(downloadUrl==null || downloadUrl.equals("") || downloadUrl.equals("null")){
                        showToast("下载");
                    }else{
                        //下载
                        checkSDCardPermission();
                    }
                }
            }else if(code== 132){
                showAccountViolationDialog();
            }else{
                showToast(""+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Adds an inline style to every img tag by plain text replacement, then uses Jsoup's absUrl to
     * resolve src values that start with "/" against baseUrl. For example, "/a.png" becomes
     * baseUrl's scheme and host followed by /a.png. Only the p elements are serialized back, so
     * markup outside them is dropped.
     */
    public String processImgSrc(String html, String baseUrl) {
        //1 、给图片加样式
        String oldStyleImg = "<img";
        String newStyleImg = "<img style=\"display:        ;max-width:100%;\"";
        html = html.replace(oldStyleImg, newStyleImg);
        //2 、修复图片url
        Document document = Jsoup.parse(html);
        document.setBaseUri(baseUrl);
        Elements srcs = document.select("img[src]");
        for (Element src : srcs) {
            if (src.attr("src").trim().startsWith("/")) {
                String abHref = src.absUrl("src");
                src.attr("src", abHref);
            }
        }
        return document.getElementsByTag("p").toString();
    }

    private TextView downloadSize;
    private TextView tvProgress;
    private TextView netSpeed;
    private LinearLayout ll_download;
    /**
     * Current OkDownload task, or null before the first start or after remove; start creates it
     * when missing.
     */
    private DownloadTask task;
    /**
     * Makes the automatic install in refreshUi run once per activity instance, however many FINISH
     * updates arrive.
     */
    private int flag = 0;
    /**
     * Set once the installer has been opened; from then on onClick and onResume work from apkFile
     * instead of the package name.
     */
    private int installFlag = 0;
    /**
     * The finished APK, taken from the progress file path in refreshUi or start.
     */
    private File apkFile = null;

    /**
     * 更新ui
     * @param progress
     */
    private void refreshUi(Progress progress) {
        // The button progress is scaled to 0..10000, so a fraction of 0.4567 gives 4567 and the
        // label reads 45.67%. The button is first set to DOWNLOADING, and the status branches
        // below switch it back to NORMAL where no download is running.
        String currentSize = Formatter.formatFileSize(this, progress.currentSize);
        String totalSize = Formatter.formatFileSize(this, progress.totalSize);
        downloadSize.setText(currentSize + "/" + totalSize);

        String speed = Formatter.formatFileSize(this, progress.speed);
        netSpeed.setText(String.format("%s/s", speed));

        tvProgress.setText(numberFormat.format(progress.fraction));
        downloadProgress.setMaxProgress(10000);
        downloadProgress.setProgress((int) (progress.fraction * 10000));
        downloadProgress.setState(AnimDownloadProgressButton.DOWNLOADING);
        downloadProgress.setProgressText("",progress.fraction * 10000);
        switch (progress.status) {
            case Progress.PAUSE:
                downloadProgress.setCurrentText("继续");
                break;
            case Progress.NONE:
                downloadProgress.setState(AnimDownloadProgressButton.NORMAL);
                downloadProgress.setCurrentText("下载");
                break;
            case Progress.LOADING:
                break;
            case Progress.WAITING:
                sLog("waiting");
                downloadProgress.setState(AnimDownloadProgressButton.NORMAL);
                downloadProgress.setCurrentText("等待");
                break;
            // An error removes the task completely, so the next start builds a new request instead
            // of resuming.
            case Progress.ERROR:
                sLog("error");
                showToast("下载失败");
                downloadProgress.setState(AnimDownloadProgressButton.NORMAL);
                downloadProgress.setCurrentText("下载");
                remove();
                break;
            // On finish the package name is read from the APK itself, replacing the server's
            // value, and the installer opens automatically only the first time.
            case Progress.FINISH:
                sLog("finish");
                downloadProgress.setState(AnimDownloadProgressButton.NORMAL);
                File file = new File(progress.filePath);
                apkFile = file;
                packageName = ApkUtils.getPackageName(this, file.getAbsolutePath());
                boolean isInstall = ApkUtils.isAvailable(this,file);
                if(isInstall){
                    //已经安装
                    downloadProgress.setCurrentText("打开试玩");
                }else{
                    //未安装
                    downloadProgress.setCurrentText("安装");
                    if(flag==0){
                        flag = 1;
                        installFlag = 1;
                        ApkUtils.install_(this,file);
                    }
                }
                break;
        }
    }

    /**
     * 检查所需权限后绑定监控服务并启动指定应用
     */
    private void startService(String appName) {
        // 动态获取"有权查看使用权限的应用"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The usage-access screen is opened only when both SystemTool checks report that it is
            // needed.
            if (!SystemTool.getUsageStatsList(this) && SystemTool.isNoOption(this) ) {
                //若还未赋予"有权查看使用权限的应用"这一权限，需要调到系统设置页面去打开
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                Toast.makeText(context, "需要取的查看手机app运行时间的权限", Toast.LENGTH_LONG).show();
                startActivityForResult(intent, REQUESTCODE_USAGE);
                return;
            }
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(context)) {
                //若悬浮窗权限未打开，引导用户去设置页打开权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                Toast.makeText(context, "需要取得权限以使用悬浮窗", Toast.LENGTH_LONG).show();
                startActivityForResult(intent, REQUESTCODE_OVER);
                return;
            }
        }

            sLog("packageName=="+appName);
          // The target package travels as an extra so the bound SpiderService knows which app to
          // watch; the bind is requested before the app is launched.
          Intent bindIntent = new Intent(context, SpiderService.class);
          bindIntent.putExtra("packageName",appName);
          bindService(bindIntent,conn, Context.BIND_AUTO_CREATE);

            Intent intent =context.getPackageManager().getLaunchIntentForPackage(appName);
            context.startActivity(intent);
    }

    /**
     * 悬浮窗权限设置页返回后的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled; once that permission is granted, the launch is
        // retried with the current packageName.
        if (requestCode == REQUESTCODE_OVER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(context)){
                Toast.makeText(context, "未获取到悬浮窗权限",Toast.LENGTH_SHORT).show();
            }else {
                startService(packageName);
            }
        }
    }

    /**
     * 下载进度监听
     */
    private class DesListener extends DownloadListener {

        DesListener(String tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
            sLog("onStart");
        }

        @Override
        public void onProgress(Progress progress) {
            sLog("onProgress");
            refreshUi(progress);
        }

        @Override
        public void onError(Progress progress) {
            sLog("onError");
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            sLog("onFinish");
        }

        @Override
        public void onRemove(Progress progress) {
            sLog("onRemove");
        }
    }

    /**
     * 开始下载
     */
    public void start() {
        // Reuses an existing task when there is one. Otherwise it builds a GET download for
        // apk.url and saves it to OkDownload's store, so initApk can find it on a later visit, and
        // attaches this screen's listener.
        if (task==null) {
            if (apk == null || apk.url == null) {
                showToast("下载失败");
                return;
            }
            GetRequest<File> request = OkGo.get(apk.url);
            task = OkDownload.request(apk.url, request)
                    .priority(apk.priority)
                    .extra1(apk)
                    .save()
                    .register(new DesListener("DesListener"));
        }

        // The status decides what a click does. Paused, new or failed downloads start, a running
        // one pauses, a finished one only records the file and package, and WAITING does nothing.
        switch (task.progress.status) {
            case Progress.PAUSE:
                task.start();
                break;
            case Progress.NONE:
                task.start();
                break;
            case Progress.LOADING:
                task.pause();
                break;
            case Progress.FINISH:
                File file = new File(task.progress.filePath);
                apkFile = file;
                packageName = ApkUtils.getPackageName(this, file.getAbsolutePath());
                break;
            case Progress.ERROR:
                task.start();
                break;
        }
    }

    /**
     * 删除下载
     */
    public void remove() {
        // Deletes the task and resets the labels; task becomes null, so the next start builds a
        // new one.
        if (task != null) {
            task.remove();
            task = null;
        }
        downloadSize.setText("--M/--M");
        netSpeed.setText("---/s");
        tvProgress.setText("--.--%");
        downloadProgress.setProgress(0);
        downloadProgress.setCurrentText("下载");
    }

    public void restart() {
        // Restarts the current task from the beginning; does nothing when no task exists.
        if (task != null) task.restart();
    }

    /**
     * 完成任务事件
     * @param event
     */
    @Subscribe
    public void complateQuickTask(ComplateQuickTaskEvent event) {
        // EventBus handler for the end of a monitored run. The service is unbound first; a
        // completed run then submits the task, and a failed one shows the failure dialog.
        if (appService!=null){
            unbindService(conn);
            appService=null;
        }
            if(event.isComplate()){
                sLog("完成任务");
                //提交任务
                submitTask(access_token,taskID);
            }else{
                sLog("任务失败");
                showToast("任务失败");
                showTaskFaildDialog();
            }
        }
    /**
     * 任务失败提示框
     */
    private void showTaskFaildDialog(){
            new TaskFaildDialog().show(getSupportFragmentManager(), "TaskFaildDialog");
        }

    /**
     * 任务提交完成提示框
     */
    private void showTaskSucceedDialog(){
        // The event is posted before the dialog is shown, so other subscribers learn of the
        // submission right away.
        EventBus.getDefault().post(new TaskSubmitSucceedEvent());
        new TaskSucceedDialog(this,0).show(getSupportFragmentManager(), "TaskSucceedDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the installer or the task app, the label follows whether apkFile is now
        // installed, and a pending success from parseSubmitTask shows its dialog once.
        if(installFlag==1){
            //检查是否已安装
            boolean isAvailable = ApkUtils.isAvailable(this,apkFile);
            if(isAvailable){
                //已经安装
                downloadProgress.setCurrentText("打开试玩");
            }else{
                //未安装
                downloadProgress.setCurrentText("安装");

            }
        }
        if(isSucceed){
            isSucceed = false;
            showTaskSucceedDialog();
        }
    }


    private void showAccountViolationDialog(){
        AccountViolationDialog dialog = new AccountViolationDialog("",context,this);
        FragmentManager fm = getSupportFragmentManager();
        // Added with commitAllowingStateLoss, so the dialog can be shown from a network result
        // even after the activity state has been saved.
        fm.beginTransaction().add(dialog,"showAccountViolationDialog").commitAllowingStateLoss();
    }

    /**
     * 联系客服
     */
    @Override
    public void connectKefu() {
        // Contact action from the account dialog; it opens AboutActivity.
        startActivity(new Intent(context, AboutActivity.class));
    }
}
