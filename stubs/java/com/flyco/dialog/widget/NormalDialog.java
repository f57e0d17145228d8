/*
 * Lays out the title, the content and two equal-width buttons in code, sized in dp; the setters
 * return the dialog for chaining.
 */
package com.flyco.dialog.widget;

// Replacement for FlycoDialog's NormalDialog: a plain two-button Dialog (title, content, 取消/确定).
// Without a listener a button just dismisses; animations are accepted and ignored.

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    public static final int STYLE_TWO = 1;
    public final TextView tvTitle;
    public final TextView tvContent;
    public final TextView btnLeft;
    public final TextView btnRight;
    private OnBtnClickL onLeft;
    private OnBtnClickL onRight;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 3f);
        root.setBackground(bg);
        tvTitle = text(context, 18, Color.BLACK);
        tvContent = text(context, 15, Color.DKGRAY);
        tvContent.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        btnLeft = text(context, 15, Color.GRAY);
        btnRight = text(context, 15, 0xFFFF9000);
        btnLeft.setText("取消");
        btnRight.setText("确定");
        for (TextView b : new TextView[]{btnLeft, btnRight}) {
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, pad / 2, 0, pad / 2);
            buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        btnLeft.setOnClickListener(v -> click(onLeft));
        btnRight.setOnClickListener(v -> click(onRight));
        root.addView(tvTitle);
        root.addView(tvContent);
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView text(Context context, float size, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setTextColor(color);
        return tv;
    }

    private void click(OnBtnClickL l) {
        if (l == null) dismiss();
        else l.onBtnClick();
    }

    public NormalDialog title(String title) {
        tvTitle.setText(title);
        return this;
    }

    public NormalDialog content(String content) {
        tvContent.setText(content);
        return this;
    }

    public NormalDialog style(int style) {
        tvTitle.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.START);
        tvContent.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.START);
        return this;
    }

    public NormalDialog titleTextSize(float size) {
        tvTitle.setTextSize(size);
        return this;
    }

    public NormalDialog showAnim(BounceTopEnter anim) {
        return this;
    }

    public NormalDialog dismissAnim(SlideBottomExit anim) {
        return this;
    }

    /**
     * There is no middle button, so any third listener is dropped, whereas FlycoDialog's
     * NormalDialog can show three buttons; passing one listener leaves the right button
     * dismissing.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        onLeft = listeners.length > 0 ? listeners[0] : null;
        onRight = listeners.length > 1 ? listeners[1] : null;
    }
}
