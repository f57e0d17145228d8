/*
 * Shows the page named by the url extra in a WebView under a title bar whose back button closes
 * it. When a seconds extra is given, it also posts a timed PlayAdFinishEvent. The delay runs on a
 * Handler created on the main thread, and onDestroy clears it, so the event reaches EventBus only
 * if the page is still open when the time runs out.
 */
package com.dranonex.xiaolongmoney.activity.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.event.PlayAdFinishEvent;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告/活动页：显示 url；带 seconds 时（抽奖、福利）到时后发出 PlayAdFinishEvent(type)
 */
public class PlayAdActivity extends BaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_ad);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar tb_playAd = findViewById(R.id.tb_playAd);
        tb_playAd.setOnTitleBarListener(new OnTitleBarListener() {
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
        WebView web_playAd = findViewById(R.id.web_playAd);
        initWebSettings(web_playAd);
        web_playAd.setWebViewClient(new WebViewClient());
        web_playAd.loadUrl(getIntent().getStringExtra("url"));

        // -1 means no timer, while 0 still posts the event on the next pass of the message loop.
        int seconds = getIntent().getIntExtra("seconds", -1);
        if (seconds >= 0) {
            // The long literal keeps the product from overflowing int; for example 30 seconds
            // becomes 30000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The type extra is read when the timer fires, and defaults to 0 when absent.
                    EventBus.getDefault().post(new PlayAdFinishEvent(getIntent().getIntExtra("type", 0)));
                }
            }, seconds * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
