/*
 * Stacks three text parts in a FrameLayout at least 48dp tall.
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;

// Stand-in for the TitleBar view: left / title / right texts from the XML attributes leftTitle (default
// "返回"), title and rightTitle (values/attrs_stubs.xml); clicks go to the OnTitleBarListener.
public class TitleBar extends FrameLayout implements View.OnClickListener {
    private final TextView leftView, titleView, rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String left = a.getString(R.styleable.TitleBar_leftTitle);
        leftView = part(left == null ? "返回" : left, Gravity.START | Gravity.CENTER_VERTICAL, 14);
        titleView = part(a.getString(R.styleable.TitleBar_title), Gravity.CENTER, 18);
        rightView = part(a.getString(R.styleable.TitleBar_rightTitle), Gravity.END | Gravity.CENTER_VERTICAL, 14);
        a.recycle();
    }

    private TextView part(String text, int gravity, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing; a click on neither the left nor the title part
        // counts as a right click.
        if (listener == null) return;
        if (v == leftView) listener.onLeftClick(v);
        else if (v == titleView) listener.onTitleClick(v);
        else listener.onRightClick(v);
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener l) {
        listener = l;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TextView getRightView() { return rightView; }
}
