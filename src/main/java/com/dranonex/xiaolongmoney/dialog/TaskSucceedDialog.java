/*
 * Confirms a successful submit with one of two messages and a single button. The type passed to
 * the constructor picks the text. The button calls complateTask on the HighPriceListener before
 * dismissing, so the host decides what happens next.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.listener.HighPriceListener;

/**
 * Shown after a successful submit: type 1 = high-price task (waits for review), 0 = quick task.
 * Sure lets the host finish.
 */
@SuppressLint("ValidFragment")
public class TaskSucceedDialog extends DialogFragment {

    private HighPriceListener listener;
    /**
     * Only the value 1 selects the review-pending text; every other value, 0 included, gets the
     * completion text.
     */
    private int type;

    public TaskSucceedDialog(HighPriceListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_task_succeed, container);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_taskSucceed_content);
        tv_content.setText(type == 1 ? "提交成功，请耐心等待审核" : "恭喜您，任务完成！");
        v.findViewById(R.id.btn_taskSucceed_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same call is made for both types. The host does not receive the type, only
                // the fact that the user confirmed.
                listener.complateTask();
                dismiss();
            }
        });
        return v;
    }
}
