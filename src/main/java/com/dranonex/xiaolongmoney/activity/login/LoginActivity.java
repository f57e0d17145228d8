/*
 * Signs the user in with WeChat. A tap asks WechatSignIn for an authorization code, login posts
 * that code to the server as a background request, and the main-thread handler hands the reply to
 * parseLogin. A successful reply saves userID. A user without a mobile number is then sent to
 * BindMobileActivity with the token; otherwise the token is saved and LoginSuccessEvent is posted.
 * The loading dialog is shown before each request, and the handler dismisses it whichever way the
 * request ends.
 */
package com.dranonex.xiaolongmoney.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.dranonex.xiaolongmoney.MainActivity;
import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.event.LoginSuccessEvent;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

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

import signin.WechatSignIn;

/**
 * 登录页面：微信登录，没有绑定手机号时去绑定手机号
 */
public class LoginActivity extends BaseActivity {

    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    private ZLoadingDialog zLoadingDialog;

    /**
     * Created while the activity is constructed on the main thread, so messages from OkHttp's
     * callback threads are handled on the UI thread: what 0 is a network failure and what 1
     * carries the response body.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch so the dialog closes on both outcomes.
            zLoadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    showToast("检查网络连接");
                    break;
                case 1:
                    parseLogin((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_agreement).setOnClickListener(this);
        // Built once here; login and handleMessage use it without a null check, so initView must
        // run before any click.
        zLoadingDialog = initLoading(context, "登录中...", Z_TYPE.ROTATE_CIRCLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login_wechat:
                WechatSignIn.authorize(context, new WechatSignIn.Callback() {
                    @Override
                    public void onCode(String code) {
                        login(code);
                    }
                });
                break;
            case R.id.tv_login_agreement:
                startActivity(new Intent(context, AgreementActivity.class));
                break;
        }
    }

    private void login(final String code) {
        zLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("code", code)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.login)
                        .build();
                // enqueue runs the call asynchronously, and both callbacks arrive off the main
                // thread, which is why they only post messages.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, off the main thread, because reading it is
                        // network I/O; it is passed on whatever the HTTP status.
                        handler.sendMessage(handler.obtainMessage(1, response.body().string()));
                    }
                });
            }
        }.start();
    }

    private void parseLogin(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // Code 0 is success; any other code only shows the server's msg.
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                String access_token = data.getString("access_token");
                SpUtils.put(context, "userID", data.getString("userID"));
                // A missing mobile field throws JSONException and lands in the catch below, like
                // any other malformed reply.
                if (data.getString("mobile").equals("")) {
                    //没有手机号：绑定页保存token并发出登录成功通知
                    Intent intent = new Intent(context, BindMobileActivity.class);
                    // Unlike the else branch, nothing saves the token here.
                    intent.putExtra("access_token", access_token);
                    startActivity(intent);
                } else {
                    SpUtils.put(context, "access_token", access_token);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                }
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * LoginSuccessEvent (from here or BindMobileActivity): back to MainActivity, which a logout
     * may have closed; if it is still open it is brought to the front instead.
     */
    @Override
    public void doRefresh(String token) {
        super.doRefresh(token);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and
        // SINGLE_TOP makes that instance receive the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The login page closes itself in either case, so back does not return to it.
        finish();
    }
}
