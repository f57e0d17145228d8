/*
 * Asks for confirmation before a task is given up. The task id and a HighPriceListener come
 * through the constructor. Confirming passes that id to giveUpTask and closes the dialog, while
 * cancelling only closes it. The actual give-up request therefore belongs to the listener, not to
 * the dialog.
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
 * Confirms giving up the current task.
 */
@SuppressLint("ValidFragment")
public class TaskGiveupDialog extends DialogFragment {

    /**
     * Handed back unchanged to giveUpTask; the dialog never reads or checks it.
     */
    private String taskID;
    private HighPriceListener listener;

    public TaskGiveupDialog(String taskID, HighPriceListener listener) {
        this.taskID = taskID;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_task_giveup, container);
        v.findViewById(R.id.btn_taskGiveup_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(). The host sees the give-up request start
                // first, and only then does the dialog go away.
                listener.giveUpTask(taskID);
                dismiss();
            }
        });
        v.findViewById(R.id.btn_taskGiveup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
