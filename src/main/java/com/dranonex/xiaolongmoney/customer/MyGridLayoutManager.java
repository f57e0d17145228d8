/*
 * Adds nothing to GridLayoutManager: it only forwards the context and span count, so the default
 * vertical orientation applies.
 */
package com.dranonex.xiaolongmoney.customer;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager of the task grid.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
