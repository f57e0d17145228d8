/*
 * Reports a failed review in a title-less dialog with a single confirm button. The button calls
 * noPassSure on the HighPriceListener given to the constructor and then dismisses the dialog.
 * There is no cancel button, but DialogFragment is cancelable by default. Closing it with back or
 * an outside tap therefore skips noPassSure.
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

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.listener.HighPriceListener;

/**
 * Tells the user the submitted task did not pass review.
 */
@SuppressLint("ValidFragment")
public class TaskNoPassedDialog extends DialogFragment {

    private HighPriceListener listener;

    public TaskNoPassedDialog(HighPriceListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_task_no_passed, container);
        v.findViewById(R.id.btn_taskNoPassed_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first, so the host reacts before the dialog goes away.
                listener.noPassSure();
                dismiss();
            }
        });
        return v;
    }
}
