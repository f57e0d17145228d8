/*
 * Dialog fragment that keeps the message and the callback in fields set by its constructor.
 * onCreateView strips the title and background, fills in the text and wires two buttons. The
 * customer service button calls the listener before dismissing, while the close button only
 * dismisses, so the listener hears only the first.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.listener.AccountListener;

/**
 * Tells the user the account is banned and offers customer service. An empty content keeps the
 * default text. The context argument is not needed.
 */
@SuppressLint("ValidFragment")
public class AccountViolationDialog extends DialogFragment {

    private String content;
    private AccountListener listener;

    public AccountViolationDialog(String content, Context context, AccountListener listener) {
        this.content = content;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set, which is why it
        // runs at the start of onCreateView; the transparent background leaves only the inflated
        // layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_account_violation, container);
        // Null is treated the same as empty here.
        if (content != null && !content.isEmpty())
            ((TextView) v.findViewById(R.id.tv_accountViolation_content)).setText(content);
        v.findViewById(R.id.btn_accountViolation_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null one must be supplied.
                listener.connectKefu();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_accountViolation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
