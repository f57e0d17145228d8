/*
 * Binds a WeChat account to the signed-in user. Tapping the bind text asks WechatSignIn for a
 * code, bindWechat posts it with the access_token, and the main-thread handler passes the reply to
 * parseBindWechat. On success the page posts BindWeChateSucceedEvent and closes; code 130 runs
 * doLogout.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.event.BindWeChateSucceedEvent;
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

import signin.WechatSignIn;

/**
 * 绑定微信：微信授权码发给服务器
 */
public class BindWechatActivity extends BaseActivity {

    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Replaced in onCreate by the access_token extra, which is null if that extra is missing.
     */
    private String access_token = "";

    /**
     * Created on the main thread at construction, so callback-thread messages are handled on the
     * UI thread: what 0 means the request failed and what 1 carries the body.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only network failures reach here; a refusal from the server is reported by
                    // parseBindWechat with the server's msg.
                    showToast("绑定失败");
                    break;
                case 1:
                    parseBindWechat((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.tb_bindWechat);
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
        // The title text acts as the bind button, and onClick filters on its id.
        findViewById(R.id.tv_bindWechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_bindWechat) {
            WechatSignIn.authorize(context, new WechatSignIn.Callback() {
                @Override
                public void onCode(String code) {
                    bindWechat(code);
                }
            });
        }
    }

    private void bindWechat(final String code) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The empty-string prefix turns a null token into the text null, so the form
                // always gets a String.
                FormBody body = new FormBody.Builder()
                        .add("access_token", "" + access_token)
                        .add("code", code)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.bindWechat)
                        .build();
                // The callbacks run on OkHttp's threads and only forward results to the handler;
                // the body is read there because reading it is network I/O.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        handler.sendMessage(handler.obtainMessage(1, response.body().string()));
                    }
                });
            }
        }.start();
    }

    private void parseBindWechat(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // The server's msg is shown for every code, before the outcome is decided.
            showToast(msg + "");
            if (code == 0) {
                EventBus.getDefault().post(new BindWeChateSucceedEvent());
                finish();
            } else if (code == 130) {
                // Code 130 triggers doLogout; any other non-zero code leaves the page open after
                // the toast.
                doLogout(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }
}
