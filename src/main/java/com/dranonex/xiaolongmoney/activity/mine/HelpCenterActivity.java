/*
 * Loads question-and-answer pairs from the server and shows them as an expandable list, each
 * question holding its answer as a single child. initView attaches the adapter with an empty list
 * and then starts getHelpCenter, and the reply comes back through the main-thread handler to
 * parseHelpCenter. When there is nothing to show, one placeholder row replaces the list: a network
 * row when the request fails and an empty row otherwise. Code 130 is the exception, logging out
 * without a placeholder.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.mine.HelpCenterAdapter;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.bean.mine.HelpCenterQuestionBean;
import com.dranonex.xiaolongmoney.bean.mine.HelperCenterAnswerBean;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心：问题点开显示答案
 */
public class HelpCenterActivity extends BaseActivity {

    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Starts with an empty list; every later update replaces the whole data set through
     * setNewData.
     */
    private HelpCenterAdapter adapter = new HelpCenterAdapter(new ArrayList<MultiItemEntity>());
    private String access_token = "";

    /**
     * Created on the main thread with the activity, so it receives the OkHttp results on the UI
     * thread: what 0 for failure and what 1 with the body.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("检查网络连接");
                    showRow(HelpCenterAdapter.Type_network);
                    break;
                case 1:
                    parseHelpCenter((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.tb_helpCenter);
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
        RecyclerView rv_helpCenter = findViewById(R.id.rv_helpCenter);
        rv_helpCenter.setLayoutManager(new LinearLayoutManager(context));
        rv_helpCenter.setAdapter(adapter);
        // Called last so the adapter is already attached when the reply arrives.
        getHelpCenter();
    }

    private void getHelpCenter() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The empty-string prefix sends the text null rather than null if the token extra
                // was absent.
                FormBody body = new FormBody.Builder()
                        .add("access_token", "" + access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.helpCenter)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on OkHttp's callback thread, because reading it is
                        // network I/O, then handed to the handler as a String.
                        handler.sendMessage(handler.obtainMessage(1, response.body().string()));
                    }
                });
            }
        }.start();
    }

    private void parseHelpCenter(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<MultiItemEntity> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    HelpCenterQuestionBean question = new HelpCenterQuestionBean(item.getString("question"));
                    // Each question gets exactly one answer as its sub-item.
                    question.addSubItem(new HelperCenterAnswerBean(item.getString("answer")));
                    list.add(question);
                }
                // Only a non-empty list returns early; for example, data [] builds no items, skips
                // this return and ends in the empty row below.
                if (list.size() > 0) {
                    adapter.setNewData(list);
                    return;
                }
            } else if (code == 130) {
                // Code 130 shows the msg and returns before the empty row, leaving the rest to
                // doLogout.
                showToast(msg + "");
                doLogout(context);
                return;
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        // Reached for an empty data array, for any other non-zero code, or after a JSONException,
        // so the user always sees a placeholder rather than a blank list.
        showRow(HelpCenterAdapter.Type_empty);
    }

    /**
     * 网络异常 / 暂无数据 占位行
     */
    private void showRow(final int type) {
        List<MultiItemEntity> list = new ArrayList<>();
        // An anonymous entity that carries only the given item type is enough for the multi-type
        // adapter to pick the placeholder layout.
        list.add(new MultiItemEntity() {
            @Override
            public int getItemType() {
                return type;
            }
        });
        // Replaces the whole list, so the placeholder is the only row.
        adapter.setNewData(list);
    }
}
