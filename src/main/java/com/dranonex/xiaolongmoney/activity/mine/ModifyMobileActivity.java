/*
 * Changes the user's mobile number in three requests: fetch an image captcha, request an SMS code
 * for the new number using that captcha, then bind the number with the SMS code and password.
 * Every request goes through send, tagged with an even what value. The handler treats even values
 * as network failures and odd values as replies. imgCodeID carries the captcha id from the first
 * reply into the SMS request, and a successful bind posts UserMsgChangeEvent and closes the page.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.customer.CountDownTimer_Code;
import com.dranonex.xiaolongmoney.event.UserMsgChangeEvent;
import com.dranonex.xiaolongmoney.utils.CheckNumberUtil;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号：图片验证码、短信验证码，再用 bindMobile 绑定新号码（同 BindMobileActivity）
 */
public class ModifyMobileActivity extends BaseActivity {

    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * Created in initView with a 60000 ms span and 1000 ms ticks on the get-code text; it starts
     * only after an SMS request succeeds and is cancelled in onDestroy.
     */
    private CountDownTimer_Code timer;

    private EditText et_modifyMobile_phone, et_modifyMobile_imgCode, et_modifyMobile_code, et_modifyMobile_psd;
    private ImageView img_modifyMobile_imgCode;
    private TextView tv_modifyMobile_getCode;

    private String access_token = "";
    /**
     * Empty until the first captcha reply arrives; it is sent as the id field alongside img_code
     * in the SMS request.
     */
    private String imgCodeID = "";

    /**
     * 0/1 图片验证码, 2/3 短信验证码, 4/5 绑定：偶数为网络失败，奇数带返回内容
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every failure re-enables the get-code text, even for the captcha and bind requests;
            // for example, a failed SMS request (what 2) lands here and lets the user tap again.
            if (msg.what % 2 == 0) {
                showToast("检查网络连接");
                tv_modifyMobile_getCode.setEnabled(true);
                return;
            }
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                int code = object.getInt("code");
                String message = object.getString("msg");
                // A non-zero code from any of the three requests is shown and re-enables the
                // get-code text; 130 also runs doLogout.
                if (code != 0) {
                    showToast(message + "");
                    tv_modifyMobile_getCode.setEnabled(true);
                    if (code == 130) {
                        doLogout(context);
                    }
                } else if (msg.what == 1) {
                    // The captcha reply (what 1) gives an id to keep and an image path that is
                    // joined to baseUrl and loaded into the captcha view.
                    JSONObject dataObj = object.getJSONObject("data");
                    imgCodeID = dataObj.getString("id");
                    imageLoader.displayImage(context, StringUtil.baseUrl + dataObj.getString("imgurl"), img_modifyMobile_imgCode);
                } else if (msg.what == 3) {
                    // The SMS request succeeded (what 3), so the countdown starts on the get-code
                    // text, which is still disabled.
                    showToast(message + "");
                    timer.start();
                } else {
                    // Only what 5, the bind reply, reaches this branch.
                    showToast(message + "");
                    EventBus.getDefault().post(new UserMsgChangeEvent());
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dateErr(e);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.tb_modifyMobile);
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
        TextView tv_modifyMobile_old = findViewById(R.id.tv_modifyMobile_old);
        tv_modifyMobile_old.setText("当前手机号：" + getIntent().getStringExtra("mobile"));
        et_modifyMobile_phone = findViewById(R.id.et_modifyMobile_phone);
        et_modifyMobile_imgCode = findViewById(R.id.et_modifyMobile_imgCode);
        img_modifyMobile_imgCode = findViewById(R.id.img_modifyMobile_imgCode);
        et_modifyMobile_code = findViewById(R.id.et_modifyMobile_code);
        tv_modifyMobile_getCode = findViewById(R.id.tv_modifyMobile_getCode);
        et_modifyMobile_psd = findViewById(R.id.et_modifyMobile_psd);
        // Created after the get-code text is found, since the timer is given that view.
        timer = new CountDownTimer_Code(60000, 1000, tv_modifyMobile_getCode);

        img_modifyMobile_imgCode.setOnClickListener(this);
        tv_modifyMobile_getCode.setOnClickListener(this);
        findViewById(R.id.tv_modifyMobile_sure).setOnClickListener(this);
        // The first captcha is fetched with a plain GET as soon as the views exist; tapping the
        // image later fetches a fresh one the same way.
        send(new Request.Builder().url(StringUtil.baseUrl + StringUtil.img_code).build(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_modifyMobile_imgCode:
                send(new Request.Builder().url(StringUtil.baseUrl + StringUtil.img_code).build(), 0);
                break;
            case R.id.tv_modifyMobile_getCode:
                // A false result from checkEditTextIsNull triggers the prompt, so both the new
                // number and the captcha text must be filled in.
                if (!CheckNumberUtil.checkEditTextIsNull(et_modifyMobile_phone)) {
                    showToast("请输入新手机号码");
                } else if (!CheckNumberUtil.checkEditTextIsNull(et_modifyMobile_imgCode)) {
                    showToast("请输入图片验证码");
                } else {
                    // Disabled before sending so the code cannot be requested twice; the handler
                    // re-enables it on any failure, and on success it starts the countdown.
                    tv_modifyMobile_getCode.setEnabled(false);
                    post(StringUtil.get_code, new FormBody.Builder()
                            .add("mobile", et_modifyMobile_phone.getText().toString())
                            .add("id", imgCodeID)
                            .add("img_code", et_modifyMobile_imgCode.getText().toString())
                            .build(), 2);
                }
                break;
            case R.id.tv_modifyMobile_sure:
                // The bind step checks the number, the SMS code and the password, but not the
                // captcha field.
                if (!CheckNumberUtil.checkEditTextIsNull(et_modifyMobile_phone)) {
                    showToast("请输入新手机号码");
                } else if (!CheckNumberUtil.checkEditTextIsNull(et_modifyMobile_code)) {
                    showToast("请输入验证码");
                } else if (!CheckNumberUtil.checkEditTextIsNull(et_modifyMobile_psd)) {
                    showToast("请输入密码");
                } else {
                    // Posts to the bindMobile endpoint with type 1, and its reply arrives as what
                    // 5.
                    post(StringUtil.bindMobile, new FormBody.Builder()
                            .add("access_token", "" + access_token)
                            .add("mobile", et_modifyMobile_phone.getText().toString())
                            .add("code", et_modifyMobile_code.getText().toString())
                            .add("type", "1")
                            .add("password", et_modifyMobile_psd.getText().toString())
                            .build(), 4);
                }
                break;
        }
    }

    private void post(String path, FormBody body, int what) {
        // Wraps the form in a POST to baseUrl plus path and leaves the what tagging to send.
        send(new Request.Builder().post(body).url(StringUtil.baseUrl + path).build(), what);
    }

    /**
     * 失败发 what，成功发 what+1（带返回内容）
     */
    private void send(final Request request, final int what) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The thread only enqueues the call; the callbacks run on OkHttp's threads and
                // forward to the main-thread handler, reading the body there because that is
                // network I/O.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(what);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        handler.sendMessage(handler.obtainMessage(what + 1, response.body().string()));
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks once the activity is going away.
        timer.cancel();
        super.onDestroy();
    }
}
