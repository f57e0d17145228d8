/*
 * Adds no behaviour of its own; the constructor passes orientation and reverseLayout straight to
 * LinearLayoutManager, so it acts exactly like the parent.
 */
package com.dranonex.xiaolongmoney.customer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager of the app's lists.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
