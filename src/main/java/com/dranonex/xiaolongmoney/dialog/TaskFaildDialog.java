/*
 * Displays a one-button notice in a title-less dialog with a transparent window, built on the
 * support-library DialogFragment. The button only dismisses it. No listener or arguments are
 * involved, so the notice reports nothing back to its host and keeps no state.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dranonex.xiaolongmoney.R;

/**
 * Tells the user the task failed.
 */
public class TaskFaildDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_task_faild, container);
        v.findViewById(R.id.btn_taskFaild_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
