/*
 * Shows a title bar whose back button closes the screen, and a line with the app's version name
 * read through AppUtils.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.utils.AppUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * 关于我们 / 联系客服：版本号和客服信息
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView runs after setContentView because it looks up views in that layout.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.tb_about);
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
        TextView tv_about_version = findViewById(R.id.tv_about_version);
        // The text is the fixed prefix 当前版本：v followed by whatever AppUtils.getVersionName returns
        // for this activity.
        tv_about_version.setText("当前版本：v" + AppUtils.getVersionName(this));
    }
}
