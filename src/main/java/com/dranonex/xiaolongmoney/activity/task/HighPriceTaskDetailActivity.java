/*
 * Shows one task's detail and lets the user accept it, download and install the target app, upload
 * screenshots, fill text fields, submit for review or give up. initView binds the views, hides the
 * bottom bar and requests the detail. Every server call then enqueues an OkHttp POST whose raw
 * reply is posted to handler under a numeric code, and the matching parse method updates shared
 * fields such as is_accept, downloadUrl, systemUrl, list_screen and list_needFill. setBottomStatus
 * maps a state string to the visible controls, and downloads run through OkDownload with
 * DesListener feeding refreshUi. Accepting, downloading and submitting read fields that
 * parsePageData fills, so the detail must be parsed first.
 */
package com.dranonex.xiaolongmoney.activity.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.adapter.makemoney.TaskDetailDayAdapter;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.bean.makemoney.ApkModel;
import com.dranonex.xiaolongmoney.bean.makemoney.NeedFillBean;
import com.dranonex.xiaolongmoney.bean.makemoney.ReadPicBean;
import com.dranonex.xiaolongmoney.bean.makemoney.ScreenItemBean;
import com.dranonex.xiaolongmoney.bean.makemoney.StepCardBean;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetaiDayEntity;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetailDayBean;
import com.dranonex.xiaolongmoney.customer.CountDownTimer;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.dranonex.xiaolongmoney.customer.progress.AnimDownloadProgressButton;
import com.dranonex.xiaolongmoney.dialog.AccountViolationDialog;
import com.dranonex.xiaolongmoney.dialog.TaskCheckingDialog;
import com.dranonex.xiaolongmoney.dialog.TaskFaildDialog;
import com.dranonex.xiaolongmoney.dialog.TaskGiveupDialog;
import com.dranonex.xiaolongmoney.dialog.TaskGiveupOldDialog;
import com.dranonex.xiaolongmoney.dialog.TaskNoPassedDialog;
import com.dranonex.xiaolongmoney.dialog.TaskSucceedDialog;
import com.dranonex.xiaolongmoney.listener.AccountListener;
import com.dranonex.xiaolongmoney.listener.HighPriceListener;
import com.dranonex.xiaolongmoney.utils.ApkUtils;
import com.dranonex.xiaolongmoney.utils.DisplayUtils;
import com.dranonex.xiaolongmoney.utils.FileUtil;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.ImageUtil;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.dranonex.xiaolongmoney.utils.ToastUtil;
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
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements HighPriceListener (giveUpTask, giveUpOldTask, complateTask) and AccountListener
 * (connectKefu, noPassSure). The dialogs built below receive this activity as that listener.
 */
public class HighPriceTaskDetailActivity extends BaseActivity implements HighPriceListener, AccountListener {
    //任务标题
    private TitleBar titleBar;
    //任务总内容
    private LinearLayout ll_taskDetail_content;
    //任务下任务详情  中间
    private CardView card_say;

    //任务下方任务天数及动画
    private CardView card_step;
    /**
     * Horizontal strip of day cards. Its adapter is bound to the list_day instance, so
     * parsePageData clears and refills that same list and then calls notifyDataSetChanged.
     */
    private RecyclerView rv_taskDetail_day;
    private MyLinearLayoutManager layoutManager;
    private TaskDetailDayAdapter adapter;
    //任务信息
    private RoundedImageView icon_taskDetail;
    /**
     * jiner and name are set once in initView from the taskPrice and taskTitle extras.
     * tv_taskDetail_countdown is the view handed to every CountDownTimer built in setBottomStatus.
     */
    private TextView tv_taskDetail_jiner, tv_taskDetail_name, tv_taskDetail_countdown;
    //任务说明详情
    private TextView tv_taskDetail_step;
    /**
     * ll_taskDetail_jietu holds one inflated row per screenshot slot and ll_taskDetail_bitian one
     * row per text field, and both are cleared and rebuilt on each detail parse. ll_needFill_title
     * is hidden when there are no text fields.
     */
    private LinearLayout ll_needFill_title, ll_taskDetail_jietu, ll_taskDetail_bitian;
    //我要做任务
    private TextView tv_highPrice_acceptTask;
    //下载安装动画
    private LinearLayout ll_download;
    /**
     * Download readouts updated by refreshUi and reset to placeholder text by remove.
     */
    private TextView downloadSize_highPrice, tvProgress_highPrice, netSpeed_highPrice;
    /**
     * Serves as the download, pause and install button, handled in onClick under
     * R.id.progress_highPrice.
     */
    private AnimDownloadProgressButton progress_highPrice;
    /**
     * ll_makeMoney_highPrice is the bar shown once the task can be worked on. tv_bottom_makeMoney
     * opens systemUrl or launches the installed app, and tv_bottom_submit sends the collected
     * answers.
     */
    private LinearLayout ll_makeMoney_highPrice;
    private TextView tv_bottom_makeMoney, tv_bottom_submit;


    //应用本身------------------------------------------------------------------------
    private Context context = this;
    /**
     * One client shared by every request on this screen. The 100-second read timeout also covers
     * the multipart screenshot upload.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
            .build();
    private GlideImageLoader imageLoader = new GlideImageLoader();
    //调用相册------------------------------------------------------------------------
    private int IMAGE = 100;
    /**
     * actualImage is the picked image copied into a File, and compressedImage is the Compressor
     * output that is actually uploaded. Both are overwritten on every pick.
     */
    private File actualImage;
    private File compressedImage;
    //点击位置----------------------------------------------------------
    private ImageView centerImageview = null;
    private int centerPosition = 0;

    //数据------------------------------------------------------------------------
    private List<TaskDetaiDayEntity> list_day = new ArrayList<>();
    /**
     * Token and task fields come from the Intent in onCreate; the token and task id are sent with
     * every request.
     */
    private String access_token = "";
    private String taskID = "0";
    private String taskPrice = "";
    private String taskTitle = "";
    private String taskImage = "";
    //页面数据------------------------------------------------------------------------
    private String reSubmitID = "";
    /**
     * Holds the server's is_accept, which becomes "1" after a successful accept and is forced to
     * "3" when user_post_status is "1". setBottomStatus also receives "2", passed directly once
     * the app is installed or a systemUrl exists, and screenshot taps work in "1" or "2". The
     * initial "4" reaches setBottomStatus's default branch, hiding every action until the detail
     * arrives.
     */
    private String is_accept = "4";
    /**
     * "0" or "1" from the detail's is_old. onClick uses it only to choose the refusal message when
     * the app is already installed.
     */
    private String is_old = "0";
    /**
     * Absolute download link, or empty. parsePageData prefixes StringUtil.baseQiNiu to relative
     * paths. The checks against "null" exist because org.json's getString turns a JSON null into
     * that text.
     */
    private String downloadUrl = "";
    /**
     * Package of the target app, first taken from the detail's application field and later
     * replaced by the package read from the downloaded APK. It is used to test whether the app is
     * installed and to launch it.
     */
    private String appPackageName = "";
    /**
     * Deadline from the server's countdown field. setBottomStatus multiplies it by 1000 and
     * subtracts the current time in milliseconds, so it is read as seconds since the epoch.
     */
    private long tasktime = 0;
    /**
     * Set true when user_post_status is "0" and passed to the CountDownTimer when one is built.
     */
    private boolean isDoing = false;
    /**
     * Link from the detail's url field. When present, the makeMoney button opens it with
     * ACTION_VIEW instead of launching the app, and the accepted state skips the download step.
     */
    private String systemUrl = "";
    /**
     * Text fields to fill, rebuilt from info and info_title. Each bean's value is kept current by
     * a TextWatcher and read by getAllData.
     */
    private List<NeedFillBean> list_needFill = new ArrayList<>();
    /**
     * Screenshot slots in display order, with empty ones skipped. Each carries its upload key
     * (images1 to images10) and the uploaded path, and getAllData requires that path for every
     * entry.
     */
    private List<ScreenItemBean> list_screen = new ArrayList<>();
    /**
     * Current day of the task, from execution_day. Above 1, the give-up button and the countdown
     * are hidden.
     */
    private int myexecution_day = 0;
    //倒计时------------------------------------------------------------------------
    private CountDownTimer countDownTimer;
    //动画------------------------------------------------------------------------
    private DownloadTask task;
    //翻译动画------------------------------------------------------------------------
    private NumberFormat numberFormat;
    /**
     * Download descriptor for downloadUrl, rebuilt on each initApk call. start reads its url and
     * priority when creating a new task.
     */
    private ApkModel apk;

    /**
     * Created with the activity on the main thread, so handleMessage runs there, where views may
     * be touched. OkHttp callbacks post here: even codes report network failures with a toast, and
     * odd codes carry the response body in obj to the matching parse method.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("检查网络连接");
                    break;
                case 1:
                    String jieguo = (String) msg.obj;
                    parsePageData(jieguo);
                    // Runs after every detail parse. A resubmission screen, opened with an id
                    // extra, therefore shows the not-passed dialog again each time the detail is
                    // refetched, for example after giving up.
                    if (reSubmitID != null && !reSubmitID.equals("")) {
                        //显示审核不通过
                        showTaskNoPassed();
                    }
                    break;
                case 2:
                    showToast("接受任务失败");
                    break;
                case 3:
                    String jieguo_jieshou = (String) msg.obj;
                    parseAcceptTask(jieguo_jieshou);
                    break;
                case 4:
                    showToast("放弃任务失败");
                    break;
                case 5:
                    String jieguo_fangqi = (String) msg.obj;
                    parseGiveUpTask(jieguo_fangqi);
                    break;
                case 6:
                    showToast("上传图片失败");
                    break;
                case 7:
                    String jieguo_uploadPic = (String) msg.obj;
                    parseUploadPic(jieguo_uploadPic);
                    break;
                case 8:
                    showToast("提交任务失败");
                    break;
                case 9:
                    String submit_result = (String) msg.obj;
                    parseSubmitTask(submit_result);
                    break;
                // Failure of giveUpOldTask; the toast text is the same as for a failed accept.
                case 10:
                    showToast("接受任务失败");
                    break;
                case 11:
                    String jieguo_fangqi_old = (String) msg.obj;
                    parseGiveUpOldTask(jieguo_fangqi_old);
                    break;
            }
        }
    };

    /**
     * Reads the extras before initView, which uses taskPrice, taskTitle and taskImage at once.
     * taskImage must not be null, because initView calls contains on it.
     */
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
        setContentView(R.layout.layout_task_detail);
        access_token = getIntent().getStringExtra("access_token");
        taskID = getIntent().getStringExtra("taskID");
        taskPrice = getIntent().getStringExtra("taskPrice");
        taskTitle = getIntent().getStringExtra("taskTitle");
        taskImage = getIntent().getStringExtra("taskImage");

        //审核不通过使用
        reSubmitID = getIntent().getStringExtra("id");
        // TextUtils.isEmpty treats a missing extra (null) like an empty one. reSubmitID is
        // therefore never null afterwards, and submitTask sends it as fail_id.
        if (TextUtils.isEmpty(reSubmitID)) {
            reSubmitID = "";
        }

        initView();
    }

    /**
     * Binds the views and shows the Intent values. It then calls setBottomStatus with the initial
     * "4", so the default branch hides all actions before getPageData's reply arrives.
     */
    @Override
    public void initView() {
        super.initView();
        //标题
        titleBar = (TitleBar) findViewById(R.id.tb_taskDetail);
        //任务总内容
        ll_taskDetail_content = (LinearLayout) findViewById(R.id.ll_taskDetail_content);
        //中间
        card_say = (CardView) findViewById(R.id.card_say);
        //任务下方任务天数及动画
        rv_taskDetail_day = (RecyclerView) findViewById(R.id.rv_taskDetail_day);
        //任务信息
        icon_taskDetail = (RoundedImageView) findViewById(R.id.icon_taskDetail);
        tv_taskDetail_jiner = (TextView) findViewById(R.id.tv_taskDetail_jiner);
        tv_taskDetail_name = (TextView) findViewById(R.id.tv_taskDetail_name);
        tv_taskDetail_countdown = (TextView) findViewById(R.id.tv_taskDetail_countdown);
        //任务说明详情
        card_step = (CardView) findViewById(R.id.card_step);
        tv_taskDetail_step = (TextView) findViewById(R.id.tv_taskDetail_step);
        ll_needFill_title = (LinearLayout) findViewById(R.id.ll_needFill_title);
        ll_taskDetail_jietu = (LinearLayout) findViewById(R.id.ll_taskDetail_jietu);
        ll_taskDetail_bitian = (LinearLayout) findViewById(R.id.ll_taskDetail_bitian);
        //接受任务
        tv_highPrice_acceptTask = (TextView) findViewById(R.id.tv_highPrice_acceptTask);
        //下载安装动画
        ll_download = (LinearLayout) findViewById(R.id.ll_download_highPrice);
        downloadSize_highPrice = (TextView) findViewById(R.id.downloadSize_highPrice);
        tvProgress_highPrice = (TextView) findViewById(R.id.tvProgress_highPrice);
        netSpeed_highPrice = (TextView) findViewById(R.id.netSpeed_highPrice);
        progress_highPrice = (AnimDownloadProgressButton) findViewById(R.id.progress_highPrice);
        ll_makeMoney_highPrice = (LinearLayout) findViewById(R.id.ll_makeMoney_highPrice);
        tv_bottom_makeMoney = (TextView) findViewById(R.id.tv_bottom_makeMoney);
        tv_bottom_submit = (TextView) findViewById(R.id.tv_bottom_submit);

        //数据展示---------------------------------------------------------------------------
        tv_taskDetail_jiner.setText("+" + taskPrice + "");
        tv_taskDetail_name.setText("" + taskTitle);
        // Icon values containing "http" are used as they are; anything else is treated as a path
        // under StringUtil.baseQiNiu.
        if (taskImage.contains("http")) {
            imageLoader.displayImage(context, taskImage, icon_taskDetail);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + taskImage, icon_taskDetail);
        }

        //设置天数-------------------------------------------------------------
        layoutManager = new MyLinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
        rv_taskDetail_day.setLayoutManager(layoutManager);
        // The adapter keeps the list_day instance, so that field must not be reassigned; later
        // updates only mutate it.
        adapter = new TaskDetailDayAdapter(list_day);
        rv_taskDetail_day.setAdapter(adapter);
        //-----------------------------------------------------------------------
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right title button is the give-up action. setBottomStatus shows it only
                // while the task is accepted and on day 1 or earlier.
                showTaskGiveupDialog(taskID);
            }
        });
        // All four buttons go to onClick below, which switches on the view id.
        tv_highPrice_acceptTask.setOnClickListener(this);
        progress_highPrice.setOnClickListener(this);
        tv_bottom_makeMoney.setOnClickListener(this);
        tv_bottom_submit.setOnClickListener(this);

        //初始化动画
        progress_highPrice.setProgress(0);
        // Idle label for the download button; refreshUi takes over once a download task exists.
        progress_highPrice.setCurrentText("下载");

        //先隐藏掉按钮
        setBottomStatus(is_accept);

        //请求数据
        getPageData(access_token, taskID);

    }

    /**
     * The refresh hooks only defer to BaseActivity. This screen reloads through getPageData after
     * give-up calls instead.
     */
    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //我要做任务
            case R.id.tv_highPrice_acceptTask:
                // Both branches refuse to accept when the target package is already installed and
                // differ only in the message. For is_old "1", the user is told to uninstall first.
                if (is_old.equals("0")) {
                    //不是二次下载任务
                    if (ApkUtils.isAvailable(context, appPackageName)) {
                        showToast("您已安装过此应用，领取失败。");
                        return;
                    } else {
                        //接受任务
                        acceptTask(access_token, taskID);
                    }
                } else {
                    //是二次下载任务
                    if (ApkUtils.isAvailable(context, appPackageName)) {
                        showToast("您已安装，请卸载后再领取");
                        return;
                    } else {
                        acceptTask(access_token, taskID);
                    }
                }

                break;
            //安装并继续
            case R.id.progress_highPrice:
                // After an automatic install has been launched (installFlag 1), the button reopens
                // the installer unless the APK's app is already present. Otherwise an installed
                // app moves straight to state "2", and a valid downloadUrl starts or toggles the
                // download after the storage permission check.
                if (installFlag == 1 && apkFile != null) {
                    if (!ApkUtils.isAvailable(HighPriceTaskDetailActivity.this, apkFile)) {
                        ApkUtils.install_(this, apkFile);
                    }
                } else {
                    if (appPackageName != null && !appPackageName.equals("") && ApkUtils.isAvailable(context, appPackageName)) {
                        setBottomStatus("2");
                    } else {
                        if (downloadUrl != null && !downloadUrl.equals("") && !downloadUrl.equals("null")) {
                            checkSDCardPermission();
                        } else {
                            showToast("下载失败");
                        }
                    }
                }

                break;
            //在打开跳到系统页面---下载小程序   在系统跳到陌生页面    两个使用同一个
            case R.id.tv_bottom_makeMoney:
                // Uses systemUrl when the detail provided one. Otherwise it launches the target
                // app by package, which does nothing if no launch intent exists.
                if (systemUrl != null && !systemUrl.equals("")) {
                    openUrlWithSystem(systemUrl);
                } else {
                    openApp(appPackageName);
                }
                break;
            //提交任务
            case R.id.tv_bottom_submit:
                // getAllData returns null after showing which screenshot or field is missing, so
                // nothing is sent until all are filled.
                FormBody.Builder builder = getAllData();
                if (builder != null) {
                    submitTask(builder, access_token, taskID, reSubmitID);
                }

                break;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 0x01;

    /**
     * Storage write access is checked before OkDownload writes the APK. When access is already
     * granted, the download begins at once; otherwise the same initApk and start pair runs from
     * onRequestPermissionsResult.
     */
    protected void checkSDCardPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        } else {
            initApk(downloadUrl);
            start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // An empty grantResults, which the platform returns when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initApk(downloadUrl);
                start();
            } else {
                showToast("权限被禁止，无法下载文件！");
            }
        }
    }

    //审核中弹窗
    private void showCheckingDialog() {
        // Dialogs are shown through the support FragmentManager, tagged with their class name.
        TaskCheckingDialog dialog = new TaskCheckingDialog();
        dialog.show(getSupportFragmentManager(), "TaskCheckingDialog");
    }

    //审核失败弹窗
    private void showTaskFaildDialog() {
        TaskFaildDialog dialog = new TaskFaildDialog();
        dialog.show(getSupportFragmentManager(), "TaskFaildDialog");
    }

    //完成任务
    private void showTaskSucceedDialog() {
        // Hides the task description card behind the success dialog once a submission is accepted.
        card_say.setVisibility(View.GONE);
        TaskSucceedDialog dialog = new TaskSucceedDialog(this, 1);
        dialog.show(getSupportFragmentManager(), "TaskSucceedDialog");
    }


    //放弃任务
    private void showTaskGiveupDialog(String taskID) {
        // The dialog gets the task id and this activity as its HighPriceListener, whose giveUpTask
        // sends the request.
        TaskGiveupDialog dialog = new TaskGiveupDialog(taskID, this);
        dialog.show(getSupportFragmentManager(), "TaskGiveupDialog");
    }

    //放弃老任务
    private void showTaskGiveupOldDialog(String old_task_id, String new_task_id) {
        // Shown when accepting returns code 666. old_task_id is the task already held and
        // new_task_id is this screen's task, and both are passed on to giveUpOldTask.
        TaskGiveupOldDialog dialog = new TaskGiveupOldDialog(old_task_id, new_task_id, this);
        dialog.show(getSupportFragmentManager(), "TaskGiveupOldDialog");
    }

    //审核不通过
    private void showTaskNoPassed() {
        // Shown from handler case 1 whenever reSubmitID is set.
        TaskNoPassedDialog dialog = new TaskNoPassedDialog(this);
        dialog.show(getSupportFragmentManager(), "TaskNoPassedDialog");
    }

    //销毁
    @Override
    protected void onDestroy() {
        // The timer is cancelled so it stops updating a destroyed view. Only the listener tagged
        // "DesListener" is unregistered; the OkDownload task itself keeps running, and initApk
        // reattaches to it by URL when the screen is opened again.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //取消监听
        if (task != null) {
            task.unRegister("DesListener");
        }
    }

    //任务说明+截图说明+截图位置---------------------------------------------------------------------------
    private List<StepCardBean> initStepCardData() {
        // Returns three fixed StepCardBean entries with the same HTML body, in the shape
        // addCardStep accepts.
        List<StepCardBean> list_step = new ArrayList<>();
        list_step.add(new StepCardBean("第一步", "<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        list_step.add(new StepCardBean("第二步", "<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        list_step.add(new StepCardBean("第三步", "<p class=\"container\"><p class=\"title\">这是标题啊啊啊啊</p><p class=\"des1\">这是描述1111111111111111111</p><p class=\"des2\">这是描述222222222222222222</p><p class=\"img\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604634346&di=597a81760d38d1b010f9fd1651c98261&imgtype=0&src=http%3A%2F%2Fpic24.nipic.com%2F20120927%2F10957682_132954842000_2.jpg\" alt=\"\"></p><p class=\"des3\">这是描述33333333333333333333</p><p class=\"img2\"><img width=\"100%\" src=\"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1553604694172&di=bc9b62c9e17c16576c73d4d9d59af977&imgtype=0&src=http%3A%2F%2Fpic16.nipic.com%2F20111010%2F2418289_115143270000_2.jpg\" alt=\"\"></p></p>"));
        return list_step;
    }


    /**
     * Replaces the step cards inside ll_taskDetail_content. Old cards are found by their
     * "stepView" tag and collected first, then removed in a second loop, because removing while
     * walking children by index would skip some. New cards are inserted from index 3 on, after the
     * first three children, so the container must already hold at least three. Two steps, for
     * example, land at indices 3 and 4, in order.
     */
    private void addCardStep(List<StepCardBean> list) {
        List<View> list_view_all = new ArrayList<>();
        for (int i = 0; i < ll_taskDetail_content.getChildCount(); i++) {
            View childAt = ll_taskDetail_content.getChildAt(i);
            if (childAt != null) {
                if (childAt.getTag() != null && childAt.getTag().equals("stepView")) {
                    list_view_all.add(childAt);
                }
            }
        }
        for (int i = 0; i < list_view_all.size(); i++) {
            ll_taskDetail_content.removeView(list_view_all.get(i));
        }

        //一个step
        for (int i = 0; i < list.size(); i++) {
            StepCardBean cardBean = list.get(i);
            //数据
            String step = cardBean.getStep();
            String content = cardBean.getContent();
            //视图
            View step_view = LayoutInflater.from(context).inflate(R.layout.item_card_step, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 11), DisplayUtils.dp2px(context, 13), 0);
            step_view.setLayoutParams(lp);
            //填充
            TextView item_card_step = (TextView) step_view.findViewById(R.id.item_card_step);
            WebView item_card_web = (WebView) step_view.findViewById(R.id.item_card_web);
            //设置内容
            item_card_step.setText(step);
            // The step HTML is loaded with StringUtil.baseUrl as its base, so relative links and
            // image paths inside it resolve against that base.
            item_card_web.loadDataWithBaseURL(StringUtil.baseUrl, content,
                    "text/html; charset=UTF-8", null, null);
            //添加到父视图
            step_view.setTag("stepView");
            ll_taskDetail_content.addView(step_view, 3 + i);
        }
    }

    //底部按钮显示
    //未接受任务  tv_highPrice_acceptTask
    //未完成任务  ll_download -- progress_highPrice  -- ll_download_highPrice  -- tv_bottom_makeMoney
    //已完成未提交
    //已提交审核中
    private void setBottomStatus(String is_accept) {
        // Maps a state string to the bottom controls. "0" shows only the accept button. "1" shows
        // the download section when downloadUrl is valid and the submit bar otherwise. "2" shows
        // the submit bar, and "3" turns the accept button into a review label. Anything else hides
        // every action.
        switch (is_accept) {
            case "0":
                card_say.setVisibility(View.VISIBLE);
                tv_highPrice_acceptTask.setVisibility(View.VISIBLE);
                ll_download.setVisibility(View.GONE);
                titleBar.getRightView().setVisibility(View.INVISIBLE);
                ll_makeMoney_highPrice.setVisibility(View.GONE);
                tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
                break;
            // Cases "1" and "2" start the countdown and allow giving up only while myexecution_day
            // is at most 1. From day 2 on, both the give-up button and the countdown are hidden.
            case "1":
                card_say.setVisibility(View.VISIBLE);
                tv_highPrice_acceptTask.setVisibility(View.GONE);
                //应用下载安装
                if (downloadUrl != null && !downloadUrl.equals("") && !downloadUrl.equals("null")) {
                    // A valid downloadUrl means the app must be fetched first, so the submit bar
                    // stays hidden until refreshUi or onResume moves the screen to "2".
                    ll_download.setVisibility(View.VISIBLE);
                    ll_makeMoney_highPrice.setVisibility(View.GONE);
                    //接口下载
                    tv_bottom_makeMoney.setVisibility(View.VISIBLE);
                } else {
                    ll_download.setVisibility(View.GONE);
                    //直接提交
                    //截图+填空信息错误
                    ll_makeMoney_highPrice.setVisibility(View.VISIBLE);
                    tv_bottom_makeMoney.setVisibility(View.GONE);
                }
                //天数
                if (myexecution_day > 1) {
                    //已接受任务 有天数  不允许放弃任务
                    titleBar.getRightView().setVisibility(View.INVISIBLE);
                } else {
                    //已接受任务 第一天  允许放弃任务
                    titleBar.getRightView().setVisibility(View.VISIBLE);
                }
                //天数显示倒计时
                if (myexecution_day > 1) {
                    tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
                } else {
                    tv_taskDetail_countdown.setVisibility(View.VISIBLE);
                }
                // The timer is built once and then reused, so a later tasktime only takes effect
                // after parseGiveUpTask or onDestroy clears it. With tasktime 100 seconds past the
                // current epoch second, timeLong is 100000 ms; a deadline already past gives a
                // negative length.
                if (countDownTimer == null) {
                    long currentTime = System.currentTimeMillis();
                    sLog("currentTime=" + currentTime);
                    //转换成毫秒
                    long timeLong = tasktime * 1000 - currentTime;
                    sLog("timeLong=" + timeLong);
                    countDownTimer = new CountDownTimer(timeLong, 1000, tv_taskDetail_countdown, "任务过期", isDoing);
                }
                // start is called on every pass through this case, including when an earlier call
                // already started the same timer.
                countDownTimer.start();
                break;
            case "2":
                card_say.setVisibility(View.VISIBLE);
                tv_highPrice_acceptTask.setVisibility(View.GONE);
                ll_download.setVisibility(View.GONE);
                //天数
                if (myexecution_day > 1) {
                    //已接受任务 有天数  不允许放弃任务
                    titleBar.getRightView().setVisibility(View.INVISIBLE);
                } else {
                    //已接受任务 第一天  允许放弃任务
                    titleBar.getRightView().setVisibility(View.VISIBLE);
                }
                //天数显示倒计时
                if (myexecution_day > 1) {
                    tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
                } else {
                    tv_taskDetail_countdown.setVisibility(View.VISIBLE);
                }
                ll_makeMoney_highPrice.setVisibility(View.VISIBLE);
                // 1-- a 接口下载 小程序中从系统打开 一个是从陌生网页打开
                if (systemUrl != null && !systemUrl.equals("")) {
                    // The makeMoney button appears when there is a systemUrl to open or a
                    // downloadUrl whose app can be launched. With neither, it is hidden and only
                    // submit remains.
                    tv_bottom_makeMoney.setVisibility(View.VISIBLE);
                } else {
                    // 1-- b 接口下载安装 小程序中从系统打开 一个是从陌生网页打开
                    if (downloadUrl != null && !downloadUrl.equals("") && !downloadUrl.equals("null")) {
                        tv_bottom_makeMoney.setVisibility(View.VISIBLE);
                    }
                    //2  其他方式  隐藏按钮
                    else {
                        tv_bottom_makeMoney.setVisibility(View.GONE);
                    }
                }
                if (countDownTimer == null) {
                    long currentTime = System.currentTimeMillis();
                    sLog("currentTime=" + currentTime);
                    //转换成毫秒
                    long timeLong = tasktime * 1000 - currentTime;
                    sLog("timeLong=" + timeLong);
                    countDownTimer = new CountDownTimer(timeLong, 1000, tv_taskDetail_countdown, "任务过期", isDoing);
                }
                countDownTimer.start();
                break;
            // Under review, the accept button is reused as a label with new text and background,
            // and all other actions are hidden.
            case "3":
                card_say.setVisibility(View.GONE);
                tv_highPrice_acceptTask.setText("审核中");
                tv_highPrice_acceptTask.setBackgroundResource(R.drawable.bg_round_orange_shadow_gray);
                tv_highPrice_acceptTask.setVisibility(View.VISIBLE);
                ll_download.setVisibility(View.GONE);
                titleBar.getRightView().setVisibility(View.INVISIBLE);
                ll_makeMoney_highPrice.setVisibility(View.GONE);
                tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
                break;
            // Also reached by the initial "4" that is set before the detail arrives.
            default:
                card_say.setVisibility(View.GONE);
                tv_highPrice_acceptTask.setVisibility(View.GONE);
                ll_download.setVisibility(View.GONE);
                titleBar.getRightView().setVisibility(View.INVISIBLE);
                ll_makeMoney_highPrice.setVisibility(View.GONE);
                tv_taskDetail_countdown.setVisibility(View.INVISIBLE);
                break;
        }
    }

    //截图上传图片---------------------------------------------------------------------------
    private List<ScreenItemBean> initScreenData() {
        // Returns two fixed screenshot slots; the first has its example image also set as the
        // upload.
        List<ScreenItemBean> list_screen = new ArrayList<>();
        list_screen.add(new ScreenItemBean("1. 上传个人中心页面截图", "http://img5.mtime.cn/CMS/News/2018/10/04/155430.38283158_620X620.jpg", "http://img5.mtime.cn/CMS/News/2018/10/04/155430.38283158_620X620.jpg", ""));
        list_screen.add(new ScreenItemBean("2. 上传实名认证成功页面", "https://img.3dmgame.com/uploads/images/news/20190110/1547084145_818485.jpg", "", ""));
        return list_screen;
    }

    /**
     * Builds the editable screenshot rows for every state except "3". Each row shows an example
     * image, which opens a full-screen preview when tapped, and an upload slot showing either the
     * saved upload or the task_add placeholder.
     */
    private void addScreen(List<ScreenItemBean> list) {
        ll_taskDetail_jietu.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                //获取到每套界面数据
                ScreenItemBean itemBean = list.get(i);
                //分割数据
                String title = itemBean.getTitle();
                String img_example = itemBean.getImg_example();
                String img_add = itemBean.getImg_add();
                //1要添加的view
                View view = LayoutInflater.from(context).inflate(R.layout.item_taskdetail_screen, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);
                //2view
                TextView item_screen_title = (TextView) view.findViewById(R.id.item_screen_title);
                ImageView img_screen_example = (ImageView) view.findViewById(R.id.img_screen_example);
                ImageView img_screen_add = (ImageView) view.findViewById(R.id.img_screen_add);
                //3赋值
                item_screen_title.setText(title + "");
                imageLoader.displayImage(context, img_example, img_screen_example);
                if (img_add != null && !img_add.equals("")) {
                    imageLoader.displayImage(context, img_add, img_screen_add);
                } else {
                    imageLoader.displayImage(context, R.drawable.task_add, img_screen_add);
                }
                //4监听
                img_screen_example.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ReadPicBean> list = new ArrayList<>();
                        list.add(new ReadPicBean(img_example));
                        showPic(list);
                    }
                });
                //点击其他不再需要重复加载图片
                final int finalI = i;
                // finalI and img_screen_add are captured per row, so a tap records which slot the
                // next upload belongs to. Picking works only in states "1" and "2". States "0" and
                // "3" explain the refusal with a toast, and other states do nothing.
                img_screen_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (is_accept.equals("1") || is_accept.equals("2")) {
                            centerPosition = finalI;
                            centerImageview = img_screen_add;
                            openAlbum();
                        } else {
                            if (is_accept.equals("0")) {
                                showToast("您还没接受该任务");
                            } else if (is_accept.equals("3")) {
                                showToast("审核中");
                            }
                        }
                    }
                });
                //5添加到全局
                ll_taskDetail_jietu.addView(view);
            }
        }
    }

    /**
     * Read-only variant used while the task is under review. Upload slots show the images saved in
     * the task order and get no click listener, while example images still open the preview.
     * list_img_add holds images1 to images10 in order and is filled only when user_post_status is
     * "1", the same case that sets is_accept to "3" and leads here.
     */
    private void addScreen_(List<ScreenItemBean> list, List<String> list_img_add) {
        ll_taskDetail_jietu.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                //获取到每套界面数据
                ScreenItemBean itemBean = list.get(i);
                //分割数据
                String title = itemBean.getTitle();
                String img_example = itemBean.getImg_example();
                // Slots without title and image are left out of list, so the key ("images3") and not
                // the position picks the slot's saved upload.
                String img_add = list_img_add.get(Integer.parseInt(itemBean.getKey().substring(6)) - 1);
                //1要添加的view
                View view = LayoutInflater.from(context).inflate(R.layout.item_taskdetail_screen, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);
                //2view
                TextView item_screen_title = (TextView) view.findViewById(R.id.item_screen_title);
                ImageView img_screen_example = (ImageView) view.findViewById(R.id.img_screen_example);
                ImageView img_screen_add = (ImageView) view.findViewById(R.id.img_screen_add);
                //3赋值
                item_screen_title.setText(title + "");
                imageLoader.displayImage(context, img_example, img_screen_example);
                // Saved uploads without "http" are paths under StringUtil.baseUrl, as in
                // parseUploadPic, while example images use StringUtil.baseQiNiu.
                if (img_add.contains("http")) {
                    imageLoader.displayImage(context, img_add, img_screen_add);
                } else {
                    imageLoader.displayImage(context, StringUtil.baseUrl + img_add, img_screen_add);
                }
                //4监听
                img_screen_example.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ReadPicBean> list = new ArrayList<>();
                        list.add(new ReadPicBean(img_example));
                        showPic(list);
                    }
                });
                //5添加到全局
                ll_taskDetail_jietu.addView(view);
            }
        }
    }


    //需要填写的内容---------------------------------------------------------------------------
    private void addNeedFill(List<NeedFillBean> list) {
        // Builds one editable row per field. The rows hold no answers themselves; each answer
        // lives in its bean.
        ll_taskDetail_bitian.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final NeedFillBean needFillBean = list.get(i);
                String name = needFillBean.getName();
                //1添加到的view
                View view = LayoutInflater.from(context).inflate(R.layout.item_taskdetail_needfill, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtils.dp2px(context, 17), 0, DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 5));
                view.setLayoutParams(lp);
                //2子viewa
                TextView tv_item_needFill_left = (TextView) view.findViewById(R.id.tv_item_needFill_left);
                EditText et_item_needFill_right = (EditText) view.findViewById(R.id.et_item_needFill_right);
                //3赋值
                tv_item_needFill_left.setText(name + "");
                // The watcher copies every edit into the bean, so getAllData reads the answers
                // from list_needFill rather than from the EditText views.
                et_item_needFill_right.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        needFillBean.setValue(s.toString() + "");
                    }
                });
                //5添加到全局
                ll_taskDetail_bitian.addView(view);
            }
        }
    }

    /**
     * Read-only variant for the review state, showing each saved answer in a TextView instead of
     * an EditText. list_value holds value1 to value5, so every info number must lie between 1 and
     * 5.
     */
    private void addNeedFill_(List<NeedFillBean> list, List<String> list_value) {
        ll_taskDetail_bitian.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final NeedFillBean needFillBean = list.get(i);
                String name = needFillBean.getName();
                //保存的数据
                // The info number ("3") picks its saved value3, whatever the field's position.
                String value = list_value.get(Integer.parseInt(needFillBean.getInfo()) - 1);
                //1添加到的view
                View view = LayoutInflater.from(context).inflate(R.layout.item_taskdetail_needfill_, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtils.dp2px(context, 17), 0, DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 5));
                view.setLayoutParams(lp);
                //2子viewa
                TextView tv_item_needFill_left = (TextView) view.findViewById(R.id.tv_item_needFill_left);
                TextView tv_item_needFill_right = (TextView) view.findViewById(R.id.tv_item_needFill_right);
                //3赋值
                tv_item_needFill_left.setText(name + "");
                tv_item_needFill_right.setText(value+"");
                //5添加到全局
                ll_taskDetail_bitian.addView(view);
            }
        }
    }


    //预览---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void showPic(ArrayList<ReadPicBean> list) {
        // Opens the preview screen on the given images, starting at the first. The screenshot rows
        // pass a one-item list with the example image.
        GPreviewBuilder.from(this)
                .setData(list)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setDrag(true)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();
    }

    //系统相册选图片---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void openAlbum() {
        // Asks a gallery app for one image; the reply returns in onActivityResult under the IMAGE
        // code.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    /**
     * A cancelled pick arrives without data and is dropped here. The chosen Uri is copied into
     * actualImage through FileUtil, then compressed and uploaded; an IOException while copying
     * ends with the upload-failed toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == IMAGE) {
            Uri mImageCaptureUri = data.getData();
            ImageUtil.getImageAbsolutePath(this, mImageCaptureUri);
            try {
                actualImage = FileUtil.from(context, mImageCaptureUri);
                compressImage();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("上传图片失败");
            }
        }
    }

    /**
     * Compresses actualImage with Compressor's default settings and uploads the result. A missing
     * image gives a toast instead, and a compression failure gives the upload-failed toast.
     */
    public void compressImage() {
        if (actualImage == null) {
            ToastUtil.showToast_S(HighPriceTaskDetailActivity.this, "没有选择图片");
        } else {
            try {
                compressedImage = new Compressor(context).compressToFile(actualImage);

                doUploadPic(compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("上传图片失败");
            }
        }
    }

    //需要提交的数据---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void initNeedFillData() {
        List<NeedFillBean> list = new ArrayList<>();
        list.clear();
        list.add(new NeedFillBean("", "1", "value1", ""));
        list.add(new NeedFillBean("", "2", "value2", ""));
        list.add(new NeedFillBean("", "3", "value3", ""));
        list.add(new NeedFillBean("", "4", "value4", ""));
        list.add(new NeedFillBean("", "5", "value5", ""));
    }

    //天数数据---------------------------------------------------------------------------------
    private void initDayData() {
        // Fills list_day with eight fixed day entries, flags the second as current and scrolls to
        // it.
        list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean("01", "1", false)));
        list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean("02", "3", true)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("03", "5", false)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("04", "7", false)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("05", "9", false)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("06", "10", false)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("07", "10", false)));
        list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean("08", "99", false)));
        adapter.notifyDataSetChanged();
        rv_taskDetail_day.scrollToPosition(1);
    }

    //获取详情信息--=后接数据
    private void getPageData(String access_token, String task_id) {
        // Posts the token and task id to the detail endpoint. enqueue returns at once and runs the
        // call on OkHttp's own threads, so the reply travels through handler to reach the main
        // thread: code 1 for a response, code 0 for a network failure. onResponse fires for any
        // HTTP status, so error pages also reach parsePageData.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", task_id)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.getTaskDetail)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An OkHttp response body can be read only once, so the whole text is read
                        // here and passed on in msg.obj.
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //解析页面数据
    private void parsePageData(String result) {
        // Reads the detail reply and rebuilds the screen: day strip, step cards, countdown,
        // download link, package, screenshot slots, text fields and bottom state. Code 0 is
        // success, code 2 sends the user to login and closes the screen, and any other code shows
        // msg. A missing key or wrong type throws JSONException, which goes to dateErr and leaves
        // the fields parsed so far in place.
        try {
            JSONObject jb_1 = new JSONObject(result);
            int code = jb_1.getInt("code");
            String msg = jb_1.getString("msg");
            if (code == 0) {
                JSONObject data = jb_1.getJSONObject("data");
                //是否二次下载任务 0  1
                is_old = data.getString("is_old");
                //day_price  天数及价格
                JSONArray day_price = data.getJSONArray("day_price");
                // execution_day is 1-based: the entry at index execution_day - 1 is flagged as
                // today.
                int execution_day = data.getInt("execution_day");
                //把天数设置去
                myexecution_day = execution_day;
                // Each day is labelled i + 1. Earlier days get type 0, today gets type 0 flagged
                // true, and later days get type 1. With execution_day 3 and five prices, days 1
                // and 2 are past, day 3 is current, days 4 and 5 are upcoming, and the strip
                // scrolls to position 2. Entries must be JSON strings for the cast to succeed.
                if (day_price != null && day_price.length() > 0) {
                    list_day.clear();
                    for (int i = 0; i < day_price.length(); i++) {
                        String price = (String) day_price.get(i);
                        //未完成任务
                        if (i < execution_day - 1) {
                            list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean(i + 1 + "", price + "", false)));
                        }
                        //已完成或已提交任务
                        else if (i == execution_day - 1) {
                            list_day.add(new TaskDetaiDayEntity(0, new TaskDetailDayBean(i + 1 + "", price + "", true)));
                        }
                        //未开始任务
                        else {
                            list_day.add(new TaskDetaiDayEntity(1, new TaskDetailDayBean(i + 1 + "", price + "", false)));
                        }

                    }
                    adapter.notifyDataSetChanged();
                    //滚到正确天数
                    rv_taskDetail_day.scrollToPosition(execution_day - 1);
                }

                //步骤说明 --- 数据源是图文+文字
                JSONArray images = data.getJSONArray("images");
                // Step cards are rebuilt only when images is non-empty, so an empty array keeps
                // the previous cards. Entries with empty content are skipped.
                if (images != null && images.length() > 0) {
                    List<StepCardBean> list_step = new ArrayList<>();
                    for (int i = 0; i < images.length(); i++) {
                        JSONObject stepItemBean = (JSONObject) images.get(i);
                        String step = stepItemBean.getString("step");
                        String content = stepItemBean.getString("content");
                        if (content != null && !content.equals("")) {
                            list_step.add(new StepCardBean(step, content));
                        }
                    }
                    addCardStep(list_step);
                }


                //倒计时
                tasktime = data.getLong("countdown");
                // tasktime is set before the setBottomStatus call at the end of this method, which
                // builds a new timer from it.
                sLog("tasktime=" + tasktime);

                //接口下载链接
                String apk = data.getString("apk");
                sLog("apk=" + this.apk);
                //打开链接跳到系统
                systemUrl = data.getString("url");
                sLog("systemUrl==" + systemUrl);
                // A JSON null arrives as the text "null" and counts as no link. A value without
                // "http", such as "a.apk", becomes StringUtil.baseQiNiu + "a.apk".
                if (apk != null && !apk.equals("") && !apk.equals("null")) {
                    if (apk.contains("http")) {
                        downloadUrl = apk;
                    } else {
                        downloadUrl = StringUtil.baseQiNiu + apk;
                    }
                } else {
                    downloadUrl = "";
                }
                sLog("downloadUrl=" + downloadUrl);
                //peckagename
                appPackageName = data.getString("application");
                //是否接受任务
                is_accept = data.getString("is_accept");
                sLog("is_accept=" + is_accept);

                // A user_post_status of "1" is treated as already submitted. The state becomes
                // "3", and the saved value1 to value5 and images1 to images10 are collected for
                // the read-only rows. A status of "0" sets isDoing for the timer.
                String user_post_status = data.getString("user_post_status");
                List<String> list_value = new ArrayList<>();
                List<String> list_img_add = new ArrayList<>();
                if (user_post_status != null && user_post_status.equals("1")) {
                    is_accept = "3";
                    JSONObject taskorder = data.getJSONObject("taskorder");


                    String value1 = taskorder.getString("value1");
                    String value2 = taskorder.getString("value2");
                    String value3 = taskorder.getString("value3");
                    String value4 = taskorder.getString("value4");
                    String value5 = taskorder.getString("value5");
                    list_value.add(value1);
                    list_value.add(value2);
                    list_value.add(value3);
                    list_value.add(value4);
                    list_value.add(value5);
                    String images1 = taskorder.getString("images1");
                    String images2 = taskorder.getString("images2");
                    String images3 = taskorder.getString("images3");
                    String images4 = taskorder.getString("images4");
                    String images5 = taskorder.getString("images5");
                    String images6 = taskorder.getString("images6");
                    String images7 = taskorder.getString("images7");
                    String images8 = taskorder.getString("images8");
                    String images9 = taskorder.getString("images9");
                    String images10 = taskorder.getString("images10");
                    list_img_add.add(images1);
                    list_img_add.add(images2);
                    list_img_add.add(images3);
                    list_img_add.add(images4);
                    list_img_add.add(images5);
                    list_img_add.add(images6);
                    list_img_add.add(images7);
                    list_img_add.add(images8);
                    list_img_add.add(images9);
                    list_img_add.add(images10);

                } else if (user_post_status != null && user_post_status.equals("0")) {
                    isDoing = true;
                }

                //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                //界面截图说明
                String is_screenshot = data.getString("is_screenshot");
                // Each of the ten slots is kept when its title or its example image is non-empty,
                // since && binds tighter than ||. A skipped slot shifts later ones up in
                // list_screen, but each keeps its own key, such as "images3". When is_screenshot
                // is not "1", list_screen and the rows are left as they were.
                if (is_screenshot.equals("1")) {
                    //具体内容
                    list_screen.clear();
                    String title1 = data.getString("title1");
                    String title2 = data.getString("title2");
                    String title3 = data.getString("title3");
                    String title4 = data.getString("title4");
                    String title5 = data.getString("title5");
                    String title6 = data.getString("title6");
                    String title7 = data.getString("title7");
                    String title8 = data.getString("title8");
                    String title9 = data.getString("title9");
                    String title10 = data.getString("title10");
                    String title_images1 = data.getString("title_images1");
                    String title_images2 = data.getString("title_images2");
                    String title_images3 = data.getString("title_images3");
                    String title_images4 = data.getString("title_images4");
                    String title_images5 = data.getString("title_images5");
                    String title_images6 = data.getString("title_images6");
                    String title_images7 = data.getString("title_images7");
                    String title_images8 = data.getString("title_images8");
                    String title_images9 = data.getString("title_images9");
                    String title_images10 = data.getString("title_images10");
                    //界面说明 每个界面有两张图片 需要上传图片
                    if (title1 != null && !title1.equals("") || title_images1 != null && !title_images1.equals("")) {
                        // Example images without "http" get StringUtil.baseQiNiu prepended; the
                        // upload part starts empty and is filled by parseUploadPic.
                        if (title_images1.contains("http")) {
                            list_screen.add(new ScreenItemBean(title1, title_images1, "", "images1"));
                        } else {
                            list_screen.add(new ScreenItemBean(title1, StringUtil.baseQiNiu + title_images1, "", "images1"));
                        }
                    }
                    if (title2 != null && !title2.equals("") || title_images2 != null && !title_images2.equals("")) {
                        if (title_images2.contains("http")) {
                            list_screen.add(new ScreenItemBean(title2, title_images2, "", "images2"));
                        } else {
                            list_screen.add(new ScreenItemBean(title2, StringUtil.baseQiNiu + title_images2, "", "images2"));
                        }
                    }
                    if (title3 != null && !title3.equals("") || title_images3 != null && !title_images3.equals("")) {
                        if (title_images3.contains("http")) {
                            list_screen.add(new ScreenItemBean(title3, title_images3, "", "images3"));
                        } else {
                            list_screen.add(new ScreenItemBean(title3, StringUtil.baseQiNiu + title_images3, "", "images3"));
                        }
                    }
                    if (title4 != null && !title4.equals("") || title_images4 != null && !title_images4.equals("")) {
                        if (title_images4.contains("http")) {
                            list_screen.add(new ScreenItemBean(title4, title_images4, "", "images4"));
                        } else {
                            list_screen.add(new ScreenItemBean(title4, StringUtil.baseQiNiu + title_images4, "", "images4"));
                        }
                    }
                    if (title5 != null && !title5.equals("") || title_images5 != null && !title_images5.equals("")) {
                        if (title_images5.contains("http")) {
                            list_screen.add(new ScreenItemBean(title5, title_images5, "", "images5"));
                        } else {
                            list_screen.add(new ScreenItemBean(title5, StringUtil.baseQiNiu + title_images5, "", "images5"));
                        }
                    }
                    if (title6 != null && !title6.equals("") || title_images6 != null && !title_images6.equals("")) {
                        if (title_images6.contains("http")) {
                            list_screen.add(new ScreenItemBean(title6, title_images6, "", "images6"));
                        } else {
                            list_screen.add(new ScreenItemBean(title6, StringUtil.baseQiNiu + title_images6, "", "images6"));
                        }
                    }
                    if (title7 != null && !title7.equals("") || title_images7 != null && !title_images7.equals("")) {
                        if (title_images7.contains("http")) {
                            list_screen.add(new ScreenItemBean(title7, title_images7, "", "images7"));
                        } else {
                            list_screen.add(new ScreenItemBean(title7, StringUtil.baseQiNiu + title_images7, "", "images7"));
                        }
                    }
                    if (title8 != null && !title8.equals("") || title_images8 != null && !title_images8.equals("")) {
                        if (title_images8.contains("http")) {
                            list_screen.add(new ScreenItemBean(title8, title_images8, "", "images8"));
                        } else {
                            list_screen.add(new ScreenItemBean(title8, StringUtil.baseQiNiu + title_images8, "", "images8"));
                        }
                    }
                    if (title9 != null && !title9.equals("") || title_images9 != null && !title_images9.equals("")) {
                        if (title_images9.contains("http")) {
                            list_screen.add(new ScreenItemBean(title9, title_images9, "", "images9"));
                        } else {
                            list_screen.add(new ScreenItemBean(title9, StringUtil.baseQiNiu + title_images9, "", "images9"));
                        }
                    }
                    if (title10 != null && !title10.equals("") || title_images10 != null && !title_images10.equals("")) {
                        if (title_images10.contains("http")) {
                            list_screen.add(new ScreenItemBean(title10, title_images10, "", "images10"));
                        } else {
                            list_screen.add(new ScreenItemBean(title10, StringUtil.baseQiNiu + title_images10, "", "images10"));
                        }
                    }
//              app  界面截图数据
                    if (is_accept.equals("3")) {
                        // Submitted tasks get the read-only rows; all other states get the
                        // tappable ones.
                        addScreen_(list_screen, list_img_add);
                    } else {
                        addScreen(list_screen);
                    }
                }
                //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // A1 需要填写的信息
                JSONArray info = data.getJSONArray("info");
                JSONArray info_title = data.getJSONArray("info_title");

                // Fields are rebuilt only when info and info_title are both non-empty and of equal
                // length; otherwise list_needFill keeps its previous entries.
                if (info.length() > 0 && info_title.length() > 0 && info.length() == info_title.length()) {
                    list_needFill.clear();
                    for (int i = 0; i < info.length(); i++) {
                        String title = (String) info_title.get(i);
                        String info_ = (String) info.get(i);
                        //截取key
                        String key = "value" + info_;
                        // The key is "value" plus the info number. For example, info "2" gives
                        // "value2", the form name under which getAllData posts the answer.
                        NeedFillBean needFillBean = new NeedFillBean(title, info_, key, "");
                        list_needFill.add(needFillBean);
                    }
                    if (is_accept.equals("3")) {
                        addNeedFill_(list_needFill, list_value);
                    } else {
                        addNeedFill(list_needFill);
                    }

                }
                //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // A2 任务说明区域
                //任务说明区域---任务截图+填空数据均没有的时候 ----隐藏
                if (is_screenshot.equals("0") && list_needFill.size() == 0) {
                    // The step card is hidden only when is_screenshot is "0" and there are no
                    // fields. The field header follows whether any field exists.
                    card_step.setVisibility(View.GONE);
                } else {
                    card_step.setVisibility(View.VISIBLE);
                    if (list_needFill.size() == 0) {
                        ll_needFill_title.setVisibility(View.GONE);
                    } else {
                        ll_needFill_title.setVisibility(View.VISIBLE);
                    }
                }
                //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // A3 底部按钮
                //未接受任务  tv_highPrice_acceptTask
                //未完成任务  ll_download -- progress_highPrice  -- ll_download_highPrice  -- tv_bottom_makeMoney
                //已完成未提交
                //已提交审核中
                // 已完成任务  ll_makeMoney_highPrice
                if (is_accept.equals("1")) {
                    //1 接口下载
                    if (systemUrl != null && !systemUrl.equals("")) {
                        // A server state of "1" becomes "2" when a systemUrl exists or the target
                        // app is already installed. Only otherwise does the download layout of "1"
                        // appear.
                        setBottomStatus("2");
                    }
                    //2 接口下载安装
                    else {
                        if (appPackageName != null && !appPackageName.equals("") && ApkUtils.isAvailable(context, appPackageName)) {
                            setBottomStatus("2");
                        } else {
                            setBottomStatus(is_accept);
                        }
                    }
                } else {
                    // Other server states pass through unchanged; any value outside "0" to "3"
                    // hides all actions.
                    setBottomStatus(is_accept);
                }
            } else if (code == 2) {
                go2Login(context);
                finish();
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }


    //接受任务-----------------------------------------------------------------------------

    private void acceptTask(String access_token, String task_id) {
        // Posts the accept request. The reply reaches parseAcceptTask through handler code 3, and
        // a network failure arrives as code 2.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", task_id)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.acceptTask)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * On code 0, the new countdown is stored, the state becomes "1", and the bottom bar is chosen
     * as in parsePageData: "2" with a systemUrl, "1" plus an immediate download when downloadUrl
     * is valid, and "2" otherwise. Code 666 puts the id of a task already held in data, which is
     * offered for giving up. Code 132 shows the account dialog.
     */
    private void parseAcceptTask(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int code = js.getInt("code");
            String msg = js.getString("msg");
            if (code == 0) {
                JSONObject data = js.getJSONObject("data");
                //初始化倒计时
                tasktime = data.getLong("countdown");
                showToast(msg + "");
                is_accept = "1";
                //接口下载
                if (systemUrl != null && !systemUrl.equals("")) {
                    setBottomStatus("2");
                }
                //接口下载安装
                else {
                    if (downloadUrl != null && !downloadUrl.equals("") && !downloadUrl.equals("null")) {
                        setBottomStatus(is_accept);
                        // The download starts right after accepting, behind the storage permission
                        // check.
                        checkSDCardPermission();
                    } else {
                        setBottomStatus("2");
                    }
                }
            } else if (code == 666) {
                //已经申请过  显示放弃老任务
                showTaskGiveupOldDialog(js.getString("data"), taskID);
            } else if (code == 132) {
                //用户已封号
                showAccountViolationDialog();
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    //放弃任务---------------------------------------------------------------------------------------------------------------------------

    @Override
    public void giveUpTask(String taskID) {
        // HighPriceListener callback that posts the give-up request with the stored token. The
        // reply goes to parseGiveUpTask via code 5, and a network failure arrives as code 4.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("task_id", taskID)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.giveUpTask)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jieshou = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = jieshou;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * On success, the detail is fetched again, so the day strip, step cards and bottom state are
     * all rebuilt from the server's new answer. Code 132 shows the account dialog, and other codes
     * only show msg and keep the current state.
     */
    private void parseGiveUpTask(String result) {
        try {
            JSONObject js = new JSONObject(result);
            int code = js.getInt("code");
            String msg = js.getString("msg");
            if (code == 0) {
                showToast(msg + "");
                // The given-up task's countdown ends here; accepting again starts a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                //放弃成功后------------重新请求数据
                getPageData(access_token, taskID);
            } else if (code == 132) {
                //用户已封号
                showAccountViolationDialog();
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    //放弃旧任务(显示放弃任务,接受新任务)---------------------------------------------------------------------------------------------------------------------------
    @Override
    public void giveUpOldTask(String old_task, String new_task_id) {
        // HighPriceListener callback from the old-task dialog. It sends the held task as old_task
        // and this screen's task as task_id. The reply goes to parseGiveUpOldTask via code 11, and
        // a network failure arrives as code 10.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("old_task", old_task)
                        .add("task_id", new_task_id)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.giveUpOldTask)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jieguo = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.obj = jieguo;
                        msg.what = 11;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * HighPriceListener callback that closes the screen.
     */
    @Override
    public void complateTask() {
        finish();
    }

    /**
     * Refetches the detail on success and keeps the current countdown timer as it is. Code 132
     * shows the account dialog, and other codes only show msg.
     */
    private void parseGiveUpOldTask(String json) {
        try {
            JSONObject js = new JSONObject(json);
            int code = js.getInt("code");
            String msg = js.getString("msg");
            if (code == 0) {
                showToast(msg + "");
                //放弃成功后------------重新请求数据
                getPageData(access_token, taskID);
            } else if (code == 132) {
                //用户已封号
                showAccountViolationDialog();
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }
    //上传图片---------------------------------------------------------------------------------------------------------------------------

    private void doUploadPic(final File file) {
        // Uploads one image to the upload endpoint as multipart form part "filename", declared as
        // image/png. The reply goes to parseUploadPic through code 7, and a network failure
        // arrives as code 6.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("filename", file.getName(), requestBody)
                        .build();
                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url(StringUtil.baseUrl + StringUtil.upLoadPic)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 7;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * On code 0, data is the stored path. It is written into the pending slot of list_screen,
     * where getAllData picks it up, and shown in the tapped view. A malformed reply is only logged
     * here, without dateErr.
     */
    private void parseUploadPic(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            String msg = json.getString("msg");
            if (code == 0) {
                String data = json.getString("data");
                // centerPosition indexes list_screen directly, which matches row order because
                // addScreen builds exactly one row per entry.
                list_screen.get(centerPosition).setImg_add(data);
                if (data.contains("http")) {
                    imageLoader.displayImage(context, data, centerImageview);
                } else {
                    imageLoader.displayImage(context, StringUtil.baseUrl + data, centerImageview);
                }
            } else {
                showToast(msg + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sLog("数据异常");
            sLog(result);
        }
    }


    //动画控件---------------------------------------------------------------------------------------------------------------------------

    private void initApk(String url_) {
        // Prepares the download descriptor for url_ and a percent format with two decimals; a
        // fraction of 0.4567 shows as "45.67%". If OkDownload already has a task for this URL,
        // from this screen or an earlier one, the listener is attached to it. start then toggles
        // that task instead of creating a new one.
        if (url_ != null && !url_.equals("")){
            apk = new ApkModel();
            apk.url = url_;

            numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);    // 小数点后保留几位

            //检查下任务是否存在，已经在下载了就需要更新ui
            if (OkDownload.getInstance().hasTask(apk.url)) {
                task = OkDownload.getInstance().getTask(apk.url).register(new DesListener("DesListener"));
            }
            // task may also remain from an earlier call on this screen; either way, the readouts
            // show its current progress at once.
            if (task != null) {
                refreshUi(task.progress);
            }
        }

    }

    /**
     * Called from initApk and from every onProgress. Sizes and speed go through
     * Formatter.formatFileSize. The button works in 10000 steps, so a fraction of 0.4567 sets
     * progress 4567. The state is set to DOWNLOADING first and overridden below for every status
     * except PAUSE and LOADING.
     */
    private void refreshUi(Progress progress) {
        String currentSize = Formatter.formatFileSize(context, progress.currentSize);
        String totalSize = Formatter.formatFileSize(context, progress.totalSize);
        downloadSize_highPrice.setText(currentSize + "/" + totalSize);

        String speed = Formatter.formatFileSize(context, progress.speed);
        netSpeed_highPrice.setText(String.format("%s/s", speed));

        tvProgress_highPrice.setText(numberFormat.format(progress.fraction));

        //-------------------------------------------控制按钮样式
        progress_highPrice.setMaxProgress(10000);
        progress_highPrice.setProgress((int) (progress.fraction * 10000));
        progress_highPrice.setState(AnimDownloadProgressButton.DOWNLOADING);
        progress_highPrice.setProgressText("", progress.fraction * 10000);
        switch (progress.status) {
            case Progress.NONE:
                progress_highPrice.setState(AnimDownloadProgressButton.NORMAL);
                progress_highPrice.setCurrentText("下载");
                break;
            case Progress.PAUSE:
                progress_highPrice.setCurrentText("继续");
                break;
            // An error removes the task and resets the readouts, so the next tap builds a new
            // request in start.
            case Progress.ERROR:
                progress_highPrice.setState(AnimDownloadProgressButton.NORMAL);
                progress_highPrice.setCurrentText("出错");
                //删除任务
                remove();
                break;
            case Progress.LOADING:
                break;
            case Progress.WAITING:
                progress_highPrice.setState(AnimDownloadProgressButton.NORMAL);
                progress_highPrice.setCurrentText("等待");
                break;
            // On finish, the APK's own package name replaces the one from the detail. If that app
            // is installed, the state moves to "2". Otherwise the installer opens once, and
            // installFlag makes later button taps and onResume handle the install.
            case Progress.FINISH:
                progress_highPrice.setState(AnimDownloadProgressButton.NORMAL);
                //打开--------------------------------------------------------------------------------
                File file = new File(progress.filePath);
                apkFile = file;
                // 更新-每个游戏自己设定的  packagename
                appPackageName = ApkUtils.getPackageName(HighPriceTaskDetailActivity.this, file.getAbsolutePath());

                if (ApkUtils.isAvailable(HighPriceTaskDetailActivity.this, file)) {
                    setBottomStatus("2");
                } else {
                    progress_highPrice.setCurrentText("安装");
                    // 只自动安装一次
                    if (flag == 0) {
                        // flag limits the automatic install to one launch per screen, because
                        // later refreshUi calls, such as the one from initApk, can report FINISH
                        // again.
                        flag = 1;
                        installFlag = 1;
                        ApkUtils.install_(HighPriceTaskDetailActivity.this, file);
                    }
                }
                //--------------------------------------------------------------------------------
                break;
        }
    }

    /**
     * Stays 0 until the first automatic install is launched in refreshUi and is not reset
     * afterwards.
     */
    private int flag = 0;

    /**
     * Creates the OkDownload task on first use. It is a GET for apk.url with the model's priority
     * and the model stored as extra1, saved with OkDownload and registered to a DesListener with
     * the tag that onDestroy unregisters. The button then toggles it: a paused, new or failed task
     * starts, a running one pauses, and a finished one only records the file and its package.
     * WAITING changes nothing.
     */
    public void start() {
        if (task == null) {
            // apk is null when initApk got an empty URL, which ends in a failure toast.
            if (apk != null && apk.url != null) {
                GetRequest<File> request = OkGo.get(apk.url);
                task = OkDownload.request(apk.url, request)
                        .priority(apk.priority)
                        .extra1(apk)
                        .save()
                        .register(new DesListener("DesListener"));
            } else {
                showToast("下载失败");
                return;
            }

        }

        switch (task.progress.status) {
            case Progress.PAUSE:
            case Progress.NONE:
            case Progress.ERROR:
                task.start();
                break;
            case Progress.LOADING:
                task.pause();
                break;
            case Progress.FINISH:
                File file = new File(task.progress.filePath);
                apkFile = file;
                appPackageName = ApkUtils.getPackageName(HighPriceTaskDetailActivity.this, file.getAbsolutePath());
        }
    }

    /**
     * Set when a download finishes. installFlag becomes 1 only together with the first automatic
     * install, in the same branch after apkFile is set, so apkFile is non-null whenever
     * installFlag is 1.
     */
    private File apkFile = null;
    private int installFlag = 0;

    /**
     * Deletes the task through OkDownload and clears the reference, so start creates a fresh one;
     * the readouts return to placeholder text.
     */
    public void remove() {
        if (task != null) {
            task.remove();
            task = null;
        }
        downloadSize_highPrice.setText("--M/--M");
        netSpeed_highPrice.setText("---/s");
        tvProgress_highPrice.setText("--.--%");
        progress_highPrice.setProgress(0);
        progress_highPrice.setCurrentText("下载");
    }

    /**
     * Delegates to the task's restart when a task exists and does nothing otherwise.
     */
    public void restart() {
        if (task != null) {
            task.restart();
        }
    }

    /**
     * The launch intent is null when the package is not installed or has no launchable activity,
     * and nothing happens in that case.
     */
    private void openApp(String appPackage) {
        if (appPackage != null && !appPackage.equals("") && !appPackage.equals("null")) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Rewrites HTML for the WebView. An inline style is injected into every img tag, then Jsoup
     * resolves src values starting with "/" against baseUri, so "/a.png" becomes baseUri's scheme
     * and host plus "/a.png". Only the p elements are returned, joined as HTML, so any content
     * outside p tags is dropped.
     */
    public String processImgSrc(String html, String baseUri) {
        //设置图片的宽度
        html = html.replace("<img", "<img style=\"display:        ;max-width:100%;\"");
        Document doc = Jsoup.parse(html);
        doc.setBaseUri(baseUri);
        Elements elements = doc.select("img[src]");
        for (Element ele : elements) {
            String src = ele.attr("src");
            if (src.trim().startsWith("/")) {
                ele.attr("src", ele.absUrl("src"));
            }
        }
        return doc.getElementsByTag("p").toString();
    }

    /**
     * Download listener whose tag lets onDestroy unregister it. All UI work happens in onProgress
     * through refreshUi. onError only prints the exception, and the other callbacks do nothing.
     */
    private class DesListener extends DownloadListener {

        DesListener(String tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            refreshUi(progress);
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null)
                throwable.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    //取出所有数据---------------------------------------------------------------------------------------------------------------------------
    private FormBody.Builder getAllData() {
        // Collects the answers into a form for submitTask. Every screenshot slot must have an
        // upload, added under its key such as "images3", and every field needs a value, added
        // under its key such as "value2". The first gap shows "请上传" or "请输入" with its title and
        // returns null. With no slots and no fields, the empty builder is returned.
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < list_screen.size(); i++) {
            ScreenItemBean screenItemBean = list_screen.get(i);
            String title = screenItemBean.getTitle();
            String img_example = screenItemBean.getImg_example();
            String img_add = screenItemBean.getImg_add();
            String key = screenItemBean.getKey();
            sLog("title==" + title + "--key==" + key + "--==img_add==" + img_add);
            // Slots are checked in display order, so the toast always names the first missing
            // screenshot before any text field is checked.
            if (img_add != null && !img_add.equals("")) {
                builder.add(key, img_add);
            } else {
                showToast("请上传" + title);
                return null;
            }
        }

        for (int i = 0; i < list_needFill.size(); i++) {
            NeedFillBean needFillBean = list_needFill.get(i);
            String name = needFillBean.getName();
            String info = needFillBean.getInfo();
            String key = needFillBean.getKey();
            String value = needFillBean.getValue();
            sLog("name=" + name);
            sLog("info=" + info);
            sLog("key=" + key);
            sLog("value=" + value);
            if (value != null && !value.equals("")) {
                builder.add(key, value);
            } else {
                showToast("请输入" + name);
                return null;
            }
        }
        return builder;
    }


    //提交任务---------------------------------------------------------------------------------------------------------------------------
    private void submitTask(final FormBody.Builder builder, final String access_token, final String task_id, final String fail_id) {
        // Posts the collected answers. The reply reaches parseSubmitTask through code 9, and a
        // network failure arrives as code 8.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The token, task id and fail_id are added last, on the worker thread. fail_id is
                // reSubmitID: empty for a first submission, or the id extra for a resubmission.
                builder.add("access_token", access_token)
                        .add("task_id", task_id)
                        .add("fail_id", fail_id);
                FormBody body = builder.build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.submitTask)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jieguo = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 9;
                        msg.obj = jieguo;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Code 0 shows msg and the success dialog, and code 132 shows the account dialog. Any other
     * code only shows msg and leaves the answers in place for another try.
     */
    private void parseSubmitTask(String result) {
        sLog(result);
        try {
            JSONObject jb = new JSONObject(result);
            int code = jb.getInt("code");
            String msg = jb.getString("msg");
            if (code == 0) {
                showToast("" + msg);
                showTaskSucceedDialog();
            } else if (code == 132) {
                //用户已封号
                showAccountViolationDialog();
            } else {
                showToast("" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Also runs when the user returns from the installer. Once installFlag is 1, an installed APK
     * moves the screen to "2"; otherwise the button keeps offering "安装".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (installFlag == 1) {
            if (ApkUtils.isAvailable(HighPriceTaskDetailActivity.this, apkFile)) {
                setBottomStatus("2");
            } else {
                progress_highPrice.setCurrentText("安装");
            }
        }
    }

    //系统打开界面------------------------------------------------------------------------------------
    private void openUrlWithSystem(String url) {
        //跳到系统页面
        Uri uri = Uri.parse(url);
        // Hands the link to whichever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //弹窗通知用户被封号---------------------------------------------------------------------------------------------------------------------------
    private void showAccountViolationDialog() {
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, which can happen when a reply arrives while the screen is in the background.
        // The activity is passed as its AccountListener.
        AccountViolationDialog dialog = new AccountViolationDialog("", context, this);
        getSupportFragmentManager().beginTransaction().add(dialog, "showAccountViolationDialog").commitAllowingStateLoss();
    }


    /**
     * AccountListener callback that opens AboutActivity.
     */
    @Override
    public void connectKefu() {
        //跳转到客服
        startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * AccountListener callback with nothing to do on this screen.
     */
    @Override
    public void noPassSure() {

    }
}
