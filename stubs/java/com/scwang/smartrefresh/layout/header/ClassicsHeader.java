package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

// Stand-in for SmartRefreshLayout's classic header: a line of text shown while refreshing.
public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // One fixed text, unlike the library's header, which changes it per state.
        setText("正在刷新...");
    }
}
