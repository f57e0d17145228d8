package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

// Stand-in for SmartRefreshLayout's classic footer: a line of text shown while loading more.
public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // One fixed text, unlike the library's footer, which changes it per state.
        setText("正在加载...");
    }
}
