/*
 * Shows a title-less dialog with a transparent window, six share buttons and a cancel button. Each
 * share button calls one method on the InviteListener given to the constructor and then dismisses
 * the dialog. The listener does the actual sharing, and the dialog only routes the user's choice
 * to it. Cancel closes the dialog without telling the listener anything.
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
import com.dranonex.xiaolongmoney.listener.InviteListener;

/**
 * Share choices of the invite page, each handed to the host fragment.
 */
@SuppressLint("ValidFragment")
public class InviteShareDialog extends DialogFragment {

    /**
     * Set once by the constructor and read by every share click; nothing in the dialog replaces or
     * clears it.
     */
    private InviteListener listener;

    public InviteShareDialog(InviteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both window calls go through getDialog() before the layout is inflated. The title bar is
        // dropped and the window background becomes transparent, so only the layout's own drawing
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_invite_share, container);
        v.findViewById(R.id.btn_inviteShare_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so the host handles the choice while the
                // dialog is still attached; the other share buttons follow the same order.
                listener.share2Wechat();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share2WechatPyq();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share2QQ();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share2QQZome();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share2Pic();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share2Url();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_inviteShare_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button that closes the dialog without calling the listener.
                dismiss();
            }
        });
        return v;
    }
}
