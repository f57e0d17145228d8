/*
 * Loads a list of poster images for the signed-in user and lets them save the shown one to the
 * gallery, or save it and then pass it to one of four share targets. initView wires the pager and
 * buttons, shows a loading dialog and starts getPoster, which posts the access token to
 * StringUtil.baseUrl + StringUtil.poster with OkHttp. Results return to the main thread through
 * handler (what 0 or 1), and parsePoster fills list and refreshes the adapter. A share tap stores
 * shareType and asks for storage permissions; saveImage then downloads baseUrl plus the current
 * page's path on a worker thread, writes it through ImgUtils and reports through handler with what
 * 2, 3 or 4. Share results from the Tencent SDK come back through qqShareResultListener, including
 * through onActivityResult.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.invite.SharePicAdapter;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.bean.invite.SharePicBean;
import com.dranonex.xiaolongmoney.customer.AlphaAndScalePageTransformer;
import com.dranonex.xiaolongmoney.customer.MyPageIndicator;
import com.dranonex.xiaolongmoney.listener.QQShareResultListener;
import com.dranonex.xiaolongmoney.utils.ImgUtils;
import com.dranonex.xiaolongmoney.utils.ShareUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description : 分享海报
 */
public class SharePicActivity extends BaseActivity {
    private Context context = SharePicActivity.this;

    private LinearLayout ll_pic_share2Wechat;
    private LinearLayout ll_pic_share2WechatPyq;
    private LinearLayout ll_pic_share2QQ;
    private LinearLayout ll_pic_share2QQZome;
    private LinearLayout ll_pic_Share2Pic;

    private TitleBar titleBar;
    private ViewPager viewPager;
    private LinearLayout ll_indicate;

    private SharePicAdapter adapter;

    /**
     * Read timeout 100 s, write and connect 60 s; used only for the poster request.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Filled only by parsePoster; index i is pager page i, so savePic and the permission callback
     * read the current item's image path from here.
     */
    private List<SharePicBean> list = new ArrayList<>();

    /**
     * Shown in initView before the request and dismissed by handler case 0 or 1.
     */
    private ZLoadingDialog zLoadingDialog;

    private String access_token = "";
    /**
     * Passed only to the QQ zone share.
     */
    private String invite_url = "";
    /**
     * Set by checkPermission and read by handler case 2: 0 calls share2QQ, 1 share2QQZom, 2
     * share2Wechat, any other value share2Pyq.
     */
    private int shareType = 0;

    private Tencent mTencent;
    /**
     * Reset to true by each saveImage call; the success branch runs only while it is true and
     * clears it, so one save reports success at most once.
     */
    private boolean saveFlag = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:   //获取海报失败
                    zLoadingDialog.dismiss();
                    showToast("获取海报失败");
                    break;

                case 1:   //获取海报成功
                    zLoadingDialog.dismiss();
                    // obj carries the raw response body set in getPoster's onResponse.
                    String response_pic = (String) msg.obj;
                    parsePoster(response_pic);
                    break;

                case 2:  //保存海报成功
                    showToast("保存海报成功");
                    // obj carries the gallery path returned by ImgUtils.saveImageToGallery in
                    // saveImage.
                    String path = (String) msg.obj;
                    if(shareType == 0) {
                        share2QQ(path);
                    } else if(shareType == 1){
                        share2QQZom(path);
                    } else if(shareType == 2){
                        share2Wechat(path);
                    } else {
                        share2Pyq(path);
                    }
                    break;

                // Save-only path (isShare false): just confirms, with no share step.
                case 3:
                    showToast("保存海报成功");
                    break;

                case 4:  //保存海报失败
                    showToast("保存海报失败，请稍后重试");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A completed share shows a toast; cancel and error are only logged.
     */
    private QQShareResultListener qqShareResultListener = new QQShareResultListener() {
        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
            showToast("分享成功");
        }

        @Override
        public void onCancel() {
            super.onCancel();
            sLog("取消分享");
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            // Joins the SDK's error code, message and detail into one log line.
            String resultDesc = "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail;
            sLog(resultDesc);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_pic);

        access_token = getIntent().getStringExtra("access_token");
        // Kept only for the zone share; like access_token it is null if the extra is missing.
        invite_url = getIntent().getStringExtra("invite_url");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_sharePic);
        viewPager = findViewById(R.id.vp_sharePic);
        ll_indicate = findViewById(R.id.ll_indicate);
        ll_pic_share2Wechat = findViewById(R.id.ll_pic_share2Wechat);
        ll_pic_share2WechatPyq = findViewById(R.id.ll_pic_share2WechatPyq);
        ll_pic_share2QQ = findViewById(R.id.ll_pic_share2QQ);
        ll_pic_share2QQZome = findViewById(R.id.ll_pic_share2QQZome);
        ll_pic_Share2Pic = findViewById(R.id.ll_pic_Share2Pic);

        // The instance is kept for share2QQ and share2QQZom, both of which need it.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());

        // setPageMargin takes pixels, so the gap between posters is 33 px whatever the screen
        // density.
        viewPager.setPageMargin(33);
        viewPager.setOffscreenPageLimit(3);
        adapter = new SharePicAdapter(list,context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new MyPageIndicator(context,ll_indicate,list.size()));
        viewPager.setPageTransformer(true, new AlphaAndScalePageTransformer());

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

            }
        });

        // All five buttons route to onClick below, which picks the action by view id.
        ll_pic_share2Wechat.setOnClickListener(this);
        ll_pic_share2WechatPyq.setOnClickListener(this);
        ll_pic_share2QQ.setOnClickListener(this);
        ll_pic_share2QQZome.setOnClickListener(this);
        ll_pic_Share2Pic.setOnClickListener(this);

        zLoadingDialog = initLoading(context,"正在生成海报...",Z_TYPE.ROTATE_CIRCLE);
        // Shown before the request starts; only handler case 0 or 1 closes it.
        zLoadingDialog.show();
        getPoster(access_token);
    }

    private void initData() {
        // Refreshes the pager after list changes.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取分享海报
     * @param access_token
     */
    private void getPoster(String access_token) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The token is sent as a form field named access_token.
                RequestBody body = new FormBody.Builder()
                        .add("access_token",access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.poster)
                        .build();
                // enqueue runs the call and its callbacks on OkHttp's own threads, hence the
                // hand-off to handler instead of touching views here.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status arrives here, and the whole body is read as a string and
                        // handed to parsePoster by way of case 1.
                        String response_pic = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = response_pic;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 解析海报数据
     * @param response
     */
    private void parsePoster(String response){
        // Expected shape: {"code":..., "msg":..., "data":[...]}, where each data entry is an image
        // path that is later appended to StringUtil.baseUrl. A missing code or msg key, or a
        // missing data key with code 0, throws JSONException and ends in dateErr. Any non-zero
        // code shows msg.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if(code == 0 ) {
                JSONArray data = jsonObject.getJSONArray("data");
                if(data != null && data.length() != 0) {
                    for(int i=0;i<data.length();i++) {
                        String pic_img = (String) data.get(i);
                        // Each entry keeps the relative path; savePic and the permission callback
                        // later prefix StringUtil.baseUrl to it.
                        list.add(new SharePicBean(pic_img));
                    }
                    // Pages appear only after this notify, since the adapter was created over the
                    // empty list in initView.
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("获取海报失败");
                }
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_pic_share2Wechat:  //分享微信
                // Share buttons go through checkPermission with their shareType code; only the
                // save button skips it and calls savePic directly.
                checkPermission(2);
                break;
            case R.id.ll_pic_share2WechatPyq: //分享朋友圈
                checkPermission(3);
                break;
            case R.id.ll_pic_share2QQ:  //分享QQ好友
                checkPermission(0);
                break;
            case R.id.ll_pic_share2QQZome:  //分享QQ空间
                checkPermission(1);
                break;
            case R.id.ll_pic_Share2Pic:  //保存到相册
                savePic();
                break;
            default:
                break;
        }
    }

    private void share2Wechat(String pic_path){
        ShareUtils.shareImg2Wx(context,pic_path,true);
    }

    private void share2Pyq(String pic_path){
        ShareUtils.shareImg2Wx(context,pic_path,false);
    }

    private void share2QQ(String pic_path){
        ShareUtils.shareImgQQ(mTencent,SharePicActivity.this,pic_path,qqShareResultListener);
    }

    private void share2QQZom(String pic_path){
        ShareUtils.shareImgQzone(mTencent,SharePicActivity.this,pic_path,invite_url,qqShareResultListener);
    }

    private void savePic() {
        if(list.size() > 0) {
            // Takes the current page's path, e.g. page 1 gives baseUrl + list.get(1).getPic();
            // with an empty list nothing happens.
            String url = StringUtil.baseUrl + list.get(viewPager.getCurrentItem()).getPic();
            saveImage(url,false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the SDK so the listener receives share outcomes.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareResultListener);
        //QQ接口请求码及分享结果码
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 || resultCode == 11103) {
                // Only request code 10100 with one of these three result codes is also passed to
                // handleResultData.
                Tencent.handleResultData(data, qqShareResultListener);
            }
        }
    }

    /**
     * RxPermission进行权限返回
     */
    private void checkPermission(int type){
        // Stored before the asynchronous permission result so handler case 2 knows which target to
        // call once the file is saved.
        shareType = type;
        RxPermissions permissions = new RxPermissions(SharePicActivity.this);
        // requestEachCombined emits one Permission for both, granted only when both are, so one tap
        // saves and shares once.
        permissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // When granted, builds the same URL as savePic but passes isShare true; a
                        // denial only writes a log entry.
                        if (permission.granted) {
                            //用户已经同意该权限
                            if(list.size() > 0) {
                                String url = StringUtil.baseUrl + list.get(viewPager.getCurrentItem()).getPic();
                                saveImage(url,true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            Log.e(TAG, "accept: 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框" );
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            Log.e(TAG, "accept: 用户拒绝了该权限，并且选中『不再询问』" );
                        }
                    }
                });
    }

    /**
     * 保存图片(耗时操作需要放到子线程)
     * @param urls 图片地址
     */
    private void saveImage(String urls,boolean isShare) {
        // Re-arms the single success report for this save.
        saveFlag = true;
        // A fresh dialog per call; each path through run dismisses it.
        ZLoadingDialog finalDialog = initLoading(context,"waiting...",Z_TYPE.ROTATE_CIRCLE);
        finalDialog.show();
        new Thread(
                new Runnable() {
                    Bitmap bitmap = null;
                    @Override
                    public void run() {
                        try {
                            // A bad URL throws MalformedURLException, caught by the outer catch
                            // below.
                            URL url = new URL(urls);
                            try {
                                URLConnection conn = url.openConnection(); //打开网络连接
                                InputStream inputStream = conn.getInputStream(); //得到输入流
                                // BitmapFactory.decodeStream returns null when the bytes cannot be
                                // decoded as an image.
                                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                                inputStream.close();
                                String savedPath = ImgUtils.saveImageToGallery(getApplicationContext(), bitmap);
                                // Success needs both a returned path and the flag; otherwise the
                                // else branch reports failure with what 4.
                                if(savedPath != null && saveFlag) {
                                    saveFlag = false;
                                    sLog("保存海报成功=" + savedPath);
                                    finalDialog.dismiss();
                                    // isShare picks the message: what 2 with the path starts the
                                    // share, what 3 only confirms the save.
                                    if(isShare){
                                        Message msg = handler.obtainMessage();
                                        msg.what = 2;
                                        msg.obj = savedPath;
                                        handler.sendMessage(msg);
                                    } else {
                                        handler.sendEmptyMessage(3);
                                    }

                                } else {
                                    handler.sendEmptyMessage(4);
                                    finalDialog.dismiss();
                                }

                            } catch (IOException e) {
                                // A read failure closes the dialog and reports the failed save.
                                e.printStackTrace();
                                finalDialog.dismiss();
                                handler.sendEmptyMessage(4);
                            }
                        } catch (MalformedURLException e) {
                            // A malformed URL is handled the same way.
                            e.printStackTrace();
                            finalDialog.dismiss();
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
        ).start();
    }
}
