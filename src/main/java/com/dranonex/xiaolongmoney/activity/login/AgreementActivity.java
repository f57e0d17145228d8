/*
 * Fetches the user agreement as HTML from the server and shows it in a web view. initView sets up
 * the view and title bar, then calls getAgreement. The OkHttp callback of getAgreement runs off
 * the main thread and hands the body to handler as message 1, or message 0 on a network failure.
 * On the main thread parseArgeement reads the JSON envelope and loads its protocol field into the
 * web view. onDestroy tears the web view down, and handler ignores replies that arrive after that.
 */
package com.dranonex.xiaolongmoney.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 用户协议界面
 */

public class AgreementActivity extends BaseActivity {

    private Context context = this;

    private TitleBar tb_agreement;
    private WebView web_agreement;

    /**
     * Each activity builds its own client. A read may wait up to 100 seconds, and a connect or
     * write up to 60.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after onDestroy has no web view left to fill.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    showToast("检查网络连接");
                    break;
                case 1:
                    String data = (String) msg.obj;
                    parseArgeement(data);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_agreement);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tb_agreement = (TitleBar) findViewById(R.id.tb_agreement);
        web_agreement = (WebView) findViewById(R.id.web_agreement);

        WebSettings settings = web_agreement.getSettings();
        settings.setLoadWithOverviewMode(true);
        web_agreement.setVerticalScrollBarEnabled(false);
        web_agreement.setHorizontalScrollBarEnabled(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web_agreement.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this web view instead of passing them to
        // another app.
        web_agreement.setWebViewClient(new WebViewClient());
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        tb_agreement.setOnTitleBarListener(new OnTitleBarListener() {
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

        // Called last because the reply writes into web_agreement, which must already be found and
        // configured.
        getAgreement();
    }

    //获取协议
    private void getAgreement() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.getAgreementData)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read here, off the main thread, so the handler only
                        // ever receives a finished string.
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

    private void parseArgeement(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");

            // Only code 0 loads content. With any other code the web view stays blank and msg is
            // not shown.
            if (code == 0) {
                JSONObject dataObj = object.getJSONObject("data");
                String protocol = dataObj.getString("protocol");
                // Using the server base URL lets relative image and link paths inside the protocol
                // HTML resolve against that server.
                web_agreement.loadDataWithBaseURL(StringUtil.baseUrl,
                        protocol,
                        "text/html; charset=UTF-8", null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON, or that lacks code, msg, data or protocol, ends here and is
            // passed to dateErr.
            dateErr(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (web_agreement != null) {
            // The page is blanked and the history cleared before destroy. The view is also
            // detached from its parent first, so destroy runs on a view no longer in the window.
            web_agreement.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web_agreement.clearHistory();
            ((ViewGroup) web_agreement.getParent()).removeView(web_agreement);
            web_agreement.destroy();
            // Cleared after destroy so no later code reuses a destroyed view.
            web_agreement = null;
        }
        super.onDestroy();
    }

    /**
     * 将html 代码中的图片地址替换为完整的路径
     */
    public String processImgSrc(String html, String baseUrl) {
        // Parses the HTML with Jsoup and rewrites each img src starting with "/" into an absolute
        // URL built from baseUrl, also setting width:100% on those images. Other src values are
        // left as they are. For example, with a base URI carrying a scheme and host, src
        // "/up/a.png" becomes that scheme and host followed by /up/a.png.
        Document htmlDoc;
        htmlDoc = Jsoup.parse(html);
        htmlDoc.setBaseUri(baseUrl);
        Elements elements = htmlDoc.select("img[src]");//选择所有img标签，返回的数组
        for (Element element : elements) {
            //遍历每个img路径，判断是否以/开头,
            if (element.attr("src").trim().startsWith("/")) {
                element.attr("src", element.absUrl("src"));
                element.attr("style", "width:100%");
            }
        }
        // Only the outer HTML of the p elements is returned. Content outside any p, including
        // images not inside one, is dropped.
        return htmlDoc.getElementsByTag("p").toString();
    }

}
