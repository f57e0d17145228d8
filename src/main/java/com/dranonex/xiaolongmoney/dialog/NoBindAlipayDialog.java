/*
 * Offers a bind action in a title-less dialog. The bind button calls go2BindAlipay on the
 * WithdrawDialogListener passed to the constructor and then closes the dialog; cancel only closes
 * it. The dialog keeps no other state and does no binding itself, so whatever follows is up to the
 * listener.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.listener.WithdrawDialogListener;

/**
 * Tells the user that Alipay is not bound yet and offers to bind it.
 */
@SuppressLint("ValidFragment")
public class NoBindAlipayDialog extends DialogFragment {

    /**
     * Set by the constructor. Only the bind button reads it, so cancel closes the dialog without
     * touching the listener at all.
     */
    private WithdrawDialogListener listener;

    public NoBindAlipayDialog(WithdrawDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_no_bind_alipay, container);
        v.findViewById(R.id.btn_noBindAlipay_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first and dismiss() second, so the host can react while
                // the dialog is still on screen.
                listener.go2BindAlipay();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_noBindAlipay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
