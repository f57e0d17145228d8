/*
 * Confirms dropping an already active task in favour of a new one. Both task ids and a
 * HighPriceListener arrive through the constructor. Confirming hands both ids to giveUpOldTask in
 * one call and closes the dialog. Cancel closes it without calling the listener, so this dialog
 * leaves both tasks as they were.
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
 * Another task is still active: offers to give it up and accept the new one.
 */
@SuppressLint("ValidFragment")
public class TaskGiveupOldDialog extends DialogFragment {

    /**
     * Both ids are kept only to be passed on together. The order must match the giveUpOldTask
     * parameters, old first and new second, because both are plain strings and a swapped order
     * would still compile.
     */
    private String oldTaskId, newTaskId;
    private HighPriceListener listener;

    public TaskGiveupOldDialog(String oldTaskId, String newTaskId, HighPriceListener listener) {
        this.oldTaskId = oldTaskId;
        this.newTaskId = newTaskId;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_task_giveup_old, container);
        v.findViewById(R.id.btn_taskGiveupOld_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(), so the host handles the switch while
                // the dialog is still attached.
                listener.giveUpOldTask(oldTaskId, newTaskId);
                dismiss();
            }
        });
        v.findViewById(R.id.btn_taskGiveupOld_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
