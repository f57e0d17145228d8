/*
 * Per-part title bar clicks.
 */
package com.hjq.bar;

import android.view.View;

// Stand-in for TitleBar's click listener (left / title / right parts).
public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
