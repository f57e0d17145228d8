/*
 * Lets the user edit one profile value in a title-less dialog, then copies the trimmed result into
 * the TextView the caller supplies. The caller passes the label, the current value, the hint and
 * the target through the constructor. The view shows the label after a fixed prefix and pre-fills
 * the field. The hint serves both as the placeholder and as the warning shown when the text is
 * blank. Sure only writes into the target, and cancel leaves the target unchanged.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.utils.ToastUtil;

/**
 * Edits one text field of the user profile. Sure writes the text into target only; the host
 * sends it when the user saves.
 */
@SuppressLint("ValidFragment")
public class ModifyUserMsgDialog extends DialogFragment {

    private Context context;
    /**
     * title follows the fixed prefix in the heading, value pre-fills the field (null becomes
     * empty), and hint is also the text of the blank-input toast.
     */
    private String title, value, hint;
    private TextView target;

    public ModifyUserMsgDialog(Context context, String title, String value, String hint, TextView target) {
        this.context = context;
        this.title = title;
        this.value = value;
        this.hint = hint;
        this.target = target;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_modify_user_msg, container);
        ((TextView) v.findViewById(R.id.tv_modifyUserMsg_title)).setText("修改" + title);
        final EditText et_value = (EditText) v.findViewById(R.id.et_modifyUserMsg_value);
        et_value.setHint(hint);
        et_value.setText(value == null ? "" : value);
        v.findViewById(R.id.btn_modifyUserMsg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.btn_modifyUserMsg_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of three spaces counts as empty. In that
                // case the hint is toasted, the dialog stays open and the target stays untouched.
                String text = et_value.getText().toString().trim();
                if (text.isEmpty()) {
                    ToastUtil.showToast_S(context, hint);
                    return;
                }
                // Writes the new text only into the caller's view; nothing is sent from here.
                target.setText(text);
                dismiss();
            }
        });
        return v;
    }
}
