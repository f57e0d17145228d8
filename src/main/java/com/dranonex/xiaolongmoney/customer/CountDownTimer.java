/*
 * Subclass of the platform timer that formats the remaining milliseconds into a label on each tick
 * and shows a fixed text at the end. Starting and cancelling are inherited from the parent.
 */
package com.dranonex.xiaolongmoney.customer;

import android.widget.TextView;

import java.util.Locale;

/**
 * Task countdown: shows the time left (hh:mm:ss) in the TextView each tick, then finishText.
 * isDoing (task in progress) only changes the label before the time.
 */
public class CountDownTimer extends android.os.CountDownTimer {
    private final TextView textView;
    private final String finishText;
    private final boolean isDoing;

    public CountDownTimer(long millisInFuture, long countDownInterval, TextView textView, String finishText,
                          boolean isDoing) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.finishText = finishText;
        this.isDoing = isDoing;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors, so 3725999 ms shows as 01:02:05; hours are not wrapped, so 100
        // hours prints as 100:00:00.
        long seconds = millisUntilFinished / 1000;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        textView.setText((isDoing ? "任务进行中，剩余 " : "剩余时间 ") + time);
    }

    @Override
    public void onFinish() {
        textView.setText(finishText);
    }
}
