package com.zyao89.view.zloading;

// Replacement for ZLoading's ZLoadingDialog: a plain Dialog with a ProgressBar and the hint text.
// show()/dismiss() may be called from any thread and more than once.

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private Dialog dialog;
    private String hintText = "";
    private int loadingColor = Color.GRAY;
    private int hintTextColor = Color.GRAY;
    private float hintTextSize = 16;
    private int backgroundColor = 0xCC111111;
    private boolean cancelOnTouchOutside = false;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is ignored: this stub always shows the platform's spinning ProgressBar, unlike
     * ZLoading, which draws the animation the type picks.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintText = text;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintTextColor = color;
        return this;
    }

    /**
     * Ignored in this stub, unlike ZLoading, where the value scales the speed of the loading
     * animation.
     */
    public ZLoadingDialog setDurationTime(double percent) {
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public void show() {
        onMain(() -> {
            if (dialog == null) dialog = create();
            if (!dialog.isShowing()) dialog.show();
        });
    }

    public void dismiss() {
        onMain(() -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        });
    }

    private Dialog create() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        ProgressBar bar = new ProgressBar(context);
        if (bar.getIndeterminateDrawable() != null) bar.getIndeterminateDrawable().mutate().setColorFilter(loadingColor, PorterDuff.Mode.SRC_IN);
        box.addView(bar);
        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextSize(hintTextSize);
        hint.setTextColor(hintTextColor);
        hint.setPadding(0, pad / 2, 0, 0);
        box.addView(hint);
        d.setContentView(box);
        d.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (d.getWindow() != null) d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }
}
