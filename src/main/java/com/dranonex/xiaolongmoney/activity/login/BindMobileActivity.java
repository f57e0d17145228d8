/*
 * Lets a user who already holds an access token attach a phone number and password to it. Opening
 * the screen fetches an image captcha. The user types the phone number and the captcha text to
 * request an SMS code, then submits the phone, SMS code and password to bind. Every request runs
 * through OkHttp, and each callback posts a message whose what code picks the parse step in
 * handler on the main thread. A successful bind saves the token and, if the clipboard held an
 * invite code when the screen opened, binds that code too before posting LoginSuccessEvent and
 * closing. imgCodeID links the captcha reply to the SMS request, and timer links the SMS reply to
 * the get-code button.
 */
package com.dranonex.xiaolongmoney.activity.login;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.customer.CountDownTimer_Code;
import com.dranonex.xiaolongmoney.event.LoginSuccessEvent;
import com.dranonex.xiaolongmoney.utils.CheckNumberUtil;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.gyf.barlibrary.ImmersionBar;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号页面
 */

public class BindMobileActivity extends BaseActivity {

    private Context context = this;

    private ImageView img_bindMobile_back, img_imgCode;
    private EditText et_bindMobile_phone, et_imgCode, et_bindMobile_code, et_bindMobile_psd;
    private TextView tv_bindMobile_getCode, tv_bindMoblie;

    /**
     * Each activity builds its own client. Reads may wait up to 100 seconds, and connects and
     * writes up to 60.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Built in initView to run 60 seconds with one-second ticks on the get-code button. onDestroy
     * cancels it and sets it to null, and parseGetCode checks for null before starting it.
     */
    private CountDownTimer_Code timer;

    private GlideImageLoader imageLoader = new GlideImageLoader();

    /**
     * Replaced in onCreate by the access_token intent extra. It is then sent with both the bind
     * and invite requests and saved to preferences once the bind succeeds.
     */
    private String access_token = "";

    /**
     * Empty until the first captcha reply is parsed and replaced by each new one. This way the SMS
     * request pairs the typed captcha text with the id of the most recently parsed image.
     */
    private String imgCodeID = "";

    //剪贴板的内容
    private String clipBoradData = "";
    //是否有剪贴板的内容
    private boolean haveClipBoradData = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes come in pairs: 0 and 1 are the captcha failure and reply, 2 and 3 the SMS code
            // failure and reply, and 4 and 5 the bind failure and reply. 6 is an invite request
            // that failed on the network and 7 is its reply.
            switch (msg.what) {
                case 0:
                    showToast("图片验证码获取失败");
                    break;
                case 1:
                    String dataImg = (String) msg.obj;
                    parseImgCode(dataImg);
                    break;

                case 2:
                    showToast("获取验证码失败");
                    tv_bindMobile_getCode.setEnabled(true);
                    break;
                case 3:
                    String data = (String) msg.obj;
                    parseGetCode(data);
                    break;
                case 4:
                    showToast("绑定失败");
                    break;
                case 5:
                    String bindMobileData = (String) msg.obj;
                    parseBindMobile(bindMobileData);
                    break;
                // A failed invite request still ends in a login, the same way parseBindMaster
                // ends, so invite binding never keeps the user on this screen.
                case 6:
                    //发送登录成功通知
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    finish();
                    break;
                case 7:
                    String bindMaster = (String) msg.obj;
                    parseBindMaster(bindMaster);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar()
                .barAlpha(1.0f).init();
        setContentView(R.layout.layout_bind_mobile);
        // getStringExtra gives null when the extra is absent, overwriting the empty default.
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        img_bindMobile_back = (ImageView) findViewById(R.id.img_bindMobile_back);
        et_bindMobile_phone = (EditText) findViewById(R.id.et_bindMobile_phone);
        et_imgCode = (EditText) findViewById(R.id.et_imgCode);
        img_imgCode = (ImageView) findViewById(R.id.img_imgCode);
        et_bindMobile_code = (EditText) findViewById(R.id.et_bindMobile_code);
        tv_bindMobile_getCode = (TextView) findViewById(R.id.tv_bindMobile_getCode);
        et_bindMobile_psd = (EditText) findViewById(R.id.et_bindMobile_psd);
        tv_bindMoblie = (TextView) findViewById(R.id.tv_bindMoblie);
        // Built only after tv_bindMobile_getCode is found, since the timer is given that view.
        timer = new CountDownTimer_Code(60000, 1000, tv_bindMobile_getCode);

        img_bindMobile_back.setOnClickListener(this);
        img_imgCode.setOnClickListener(this);
        tv_bindMobile_getCode.setOnClickListener(this);
        tv_bindMoblie.setOnClickListener(this);

        //获取剪贴板的内容
        clipBoradData = getClipBoradData();
        // The clipboard is read once, here. getClipBoradData returns an empty string when nothing
        // matches, so the flag is true only when an invite code was found. Text copied after the
        // screen opens is ignored.
        if (clipBoradData != null && !clipBoradData.equals("")) {
            haveClipBoradData = true;
        } else {
            haveClipBoradData = false;
        }

        // A captcha is requested as soon as the screen opens, and tapping the image asks for a
        // fresh one.
        getAllData_getImageCode();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_bindMobile_back:
                finish();
                break;
            case R.id.img_imgCode:
                getAllData_getImageCode();
                break;
            case R.id.tv_bindMobile_getCode:
                getAllData_getCode();
                break;
            case R.id.tv_bindMoblie:
                getAllData_Bind();
                break;
        }
    }

    /**
     * Only asks for a new captcha image and id. The captcha text already typed is kept.
     */
    private void getAllData_getImageCode() {
        getImageCode();
    }

    private void getAllData_getCode() {
        // The request goes ahead only when checkEditTextIsNull returns true for the phone field
        // and then for the captcha field. The first false result shows a prompt for that field and
        // nothing is sent.
        if (CheckNumberUtil.checkEditTextIsNull(et_bindMobile_phone)) {
            if (CheckNumberUtil.checkEditTextIsNull(et_imgCode)) {
                // Disabled here so repeated taps can't send duplicate SMS requests. A failure, a
                // non-zero code or a reply that is not JSON turns it back on; after a sent code,
                // the countdown does when it ends.
                tv_bindMobile_getCode.setEnabled(false);
                String phone = et_bindMobile_phone.getText().toString();
                String imgCode = et_imgCode.getText().toString();
                getCode(phone, imgCodeID, imgCode);
            } else {
                showToast("请输入图片验证码");
            }
        } else {
            showToast("请输入手机号码");
        }
    }

    private void getAllData_Bind() {
        // Uses the same check order for phone, SMS code and password, so only the first missing
        // field is named in the prompt.
        if (CheckNumberUtil.checkEditTextIsNull(et_bindMobile_phone)) {
            if (CheckNumberUtil.checkEditTextIsNull(et_bindMobile_code)) {
                if (CheckNumberUtil.checkEditTextIsNull(et_bindMobile_psd)) {
                    String phone = et_bindMobile_phone.getText().toString();
                    String code = et_bindMobile_code.getText().toString();
                    String psd = et_bindMobile_psd.getText().toString();
                    bindMobile(access_token, phone, code, psd);
                } else {
                    showToast("请输入密码");
                }
            } else {
                showToast("请输入验证码");
            }
        } else {
            showToast("请输入手机号码");
        }
    }

    /**
     * 获取剪切板上的数据
     */
    private String getClipBoradData() {
        //得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // 依次读取数据集中的文本数据
            int size = clipData.getItemCount();
            String content = "";
            for (int i = 0; i < size; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence text = item.getText();
                if (text == null) {
                    continue;
                }
                content = text.toString();
                Log.e(TAG, "getClipboardContent: ---" + content);
                if (content.length() >= 8 && content.startsWith("*bj*") && content.endsWith("*bj*")) {
                    // Four characters are cut from each end. "*bj*12345*bj*" gives "12345". Text
                    // that only contains the marker somewhere is not an invite code.
                    content = content.substring(4, content.length() - 4);
                    return content;
                } else if (content.contains("uid=") && content.contains("code=")) {
                    String[] split = content.split("&");
                    for (int u = 0; u < split.length; u++) {
                        String code = split[u];
                        if (code.contains("code=")) {
                            return code.substring(5);
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "getClipBoradData: 剪贴板没有数据");
        }
        return "";
    }
    /**************************************** 获取图片验证码 ****************************************************************/

    private void getImageCode() {
        // Fetches a new captcha. The reply body goes to the handler as message 1, and a network
        // failure as message 0.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.img_code)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseImgCode(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");

            // On code 0 the id is kept for the SMS request, and the image path, relative to
            // baseUrl, is loaded into img_imgCode. Any other code shows the server's message.
            if (code == 0) {
                //请求成功
                JSONObject dataObj = object.getJSONObject("data");
                String imgurl = dataObj.getString("imgurl");
                imgCodeID = dataObj.getString("id");
                imageLoader.displayImage(context, StringUtil.baseUrl + imgurl, img_imgCode);
            } else {
                //请求失败
                showToast(msg + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Bodies that are not JSON, or that lack a field, land here. imgCodeID keeps whatever
            // value it had before.
            dateErr(e);
        }
    }

    /**************************************** 获取手机验证码 ****************************************************************/

    private void getCode(String phone, String id, String img) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The captcha id and typed text go with the phone number so the server can match
                // the text to the image it issued.
                RequestBody body = new FormBody.Builder()
                        .add("mobile", phone)
                        .add("id", id)
                        .add("img_code", img)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.get_code)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 2 re-enables the get-code button disabled in getAllData_getCode.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A body cut off midway fails like the network, which gives the button back.
                        String data;
                        try {
                            data = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseGetCode(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");

            // On success the countdown takes over the button. On any non-zero code or a body that
            // is not JSON the button is re-enabled for another try.
            if (code == 0) {
                //请求成功
                showToast(msg + "");
                // onDestroy drops the timer when the screen closes before the reply comes.
                if (timer != null) {
                    timer.start();
                }
            } else {
                //请求失败
                tv_bindMobile_getCode.setEnabled(true);
                showToast(msg + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            tv_bindMobile_getCode.setEnabled(true);
        }
    }


    /**************************************** 绑定手机号码 ****************************************************************/
    private void bindMobile(String access_token, String phone, String code, String psd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // type is always sent as "1", and the password goes as a form field alongside the
                // SMS code.
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("mobile", phone)
                        .add("code", code)
                        .add("type", "1")
                        .add("password", psd)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.bindMobile)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure only shows a toast. The inputs stay filled, so the
                        // user can submit again.
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseBindMobile(String data) {
        // The raw reply is logged before parsing.
        sLog(data);
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");

            if (code == 0) {
                //请求成功
                showToast(msg + "");
                // The token is saved before either path below runs, so it is stored even when the
                // invite request later fails.
                SpUtils.put(context, "access_token", access_token);
                //查询是否有剪贴板的内容
                if (haveClipBoradData) {
                    //说明复制了邀请码
                    //绑定邀请码
                    bindMaster(access_token, clipBoradData);
                } else {
                    //没有复制邀请码
                    //发送登录成功通知
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    finish();
                }
            } else {
                //请求失败
                showToast(msg + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON is handed to dateErr. The user stays on this screen, and no
            // token is saved.
            dateErr();
        }
    }

    /**************************************** 绑定邀请码 ****************************************************************/
    private void bindMaster(String token, String master_uid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // master_uid carries the invite code read from the clipboard when the screen
                // opened.
                RequestBody body = new FormBody.Builder()
                        .add("access_token", token)
                        .add("master_uid", master_uid)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.bindMaster)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //绑定失败，发送登录通知
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The reply body goes to the handler as message 7 for parseBindMaster.
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 7;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * The server's answer is only logged, whatever its code, and the JSON error path falls through
     * as well. Every reply reaching this method therefore ends in LoginSuccessEvent and finish.
     */
    private void parseBindMaster(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");

            if (code == 0) {
                //请求成功
                sLog(msg + "");
            } else {
                //请求失败
                sLog(msg + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }

        //发送登录成功通知
        EventBus.getDefault().post(new LoginSuccessEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks on the button of a closed screen. Setting timer to null makes
        // a late SMS reply skip timer.start.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
