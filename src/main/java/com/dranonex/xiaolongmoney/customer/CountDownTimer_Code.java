/*
 * The original label is captured in the constructor, so set the button's text before creating the
 * timer.
 */
package com.dranonex.xiaolongmoney.customer;

import android.widget.TextView;

/**
 * SMS code button countdown: disabled and showing the seconds left while it runs, then enabled
 * again with its original text.
 */
public class CountDownTimer_Code extends android.os.CountDownTimer {
    private final TextView button;
    private final CharSequence text;

    public CountDownTimer_Code(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up, so 59001 ms shows 60 and 1 ms shows 1; the label never reads 0 before
        // onFinish restores the original text.
        button.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
