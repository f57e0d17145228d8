/*
 * Shows the outcome of a withdrawal in a title-less dialog at 85% of screen width. The title is
 * chosen by isSucceed, and the content text is shown as given. The single button reports isSucceed
 * back through the listener and then dismisses, so the host can react differently to success and
 * failure.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.listener.WithdrawDialogListener;

@SuppressLint("ValidFragment")
public class WithdrawResultDialog extends DialogFragment {

    private WithdrawDialogListener listener;
    private String content;
    /**
     * Fixed at construction; it picks the title and is passed back unchanged on the button click.
     */
    private boolean isSucceed;

    public WithdrawResultDialog(WithdrawDialogListener listener, boolean isSucceed, String content) {
        this.listener = listener;
        this.isSucceed = isSucceed;
        this.content = content;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, a 1080 px wide display gives a 918 px wide dialog; the height wraps the
            // content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_withdraw_result, container);
        TextView tv_Title = (TextView) v.findViewById(R.id.tv_result_title);
        TextView tv_Content = (TextView) v.findViewById(R.id.tv_result_content);
        TextView tv_Sure = (TextView) v.findViewById(R.id.tv_result_sure);

        if(isSucceed)
            tv_Title.setText("提现成功！");
        else
            tv_Title.setText("提现失败！");
        // String concatenation shows a null content as the text "null".
        tv_Content.setText("" + content + "");

        tv_Sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按钮使用点击情况
                listener.resultClick(isSucceed);
                // The listener is called before dismiss, so it still runs while the dialog is
                // showing.
                dismiss();
            }
        });
        return v;
    }
}
