/*
 * Runs a withdrawal check that asks for an SMS code, guarded by an image captcha, and hands every
 * user action to a WithdrawDialogListener. The mobile number and captcha image come in through the
 * constructor. Tapping the image asks the host for a new captcha, which arrives back through
 * refreshImgCode. The get-code button sends the mobile number, captcha id and typed captcha, then
 * stays disabled until the host calls sendMsgSucceed (starts the countdown) or sendMsgFaild
 * (re-enables it). Confirm passes the mobile number and SMS code to the listener and closes the
 * dialog.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.customer.CountDownTimer_Code;
import com.dranonex.xiaolongmoney.listener.ConfigResponseListener;
import com.dranonex.xiaolongmoney.listener.WithdrawDialogListener;
import com.dranonex.xiaolongmoney.utils.CheckNumberUtil;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class WithdrawConfigDialog extends DialogFragment implements ConfigResponseListener {

    private Context context;
    private WithdrawDialogListener listener;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private ImageView img_Config_imgCode;
    private EditText et_Config_imgCode, et_Config_code;
    private TextView et_Config_mobile, tv_Config_getCode, tv_Config_sure, tv_Config_cancle;
    /**
     * imgID goes out with every SMS-code request; refreshImgCode replaces it, so requests carry
     * the id of the latest captcha shown.
     */
    private String imgID = "", imgUrl = "";
    private String mobile = "";
    private CountDownTimer_Code timer;

    public WithdrawConfigDialog(Context context, WithdrawDialogListener listener, String id, String imgUrl, String mobile) {
        this.context = context;
        this.listener = listener;
        this.imgID = id;
        this.imgUrl = imgUrl;
        this.mobile = mobile;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 85% of the display, so a 1080 px wide screen gives 918 px; the height
            // wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This runs before the DialogFragment installs the returned view as the dialog's content,
        // because window features must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_withdraw_config, container);
        et_Config_mobile = (TextView) v.findViewById(R.id.et_Config_mobile);
        et_Config_imgCode = (EditText) v.findViewById(R.id.et_Config_imgCode);
        img_Config_imgCode = (ImageView) v.findViewById(R.id.img_Config_imgCode);
        et_Config_code = (EditText) v.findViewById(R.id.et_Config_code);
        tv_Config_getCode = (TextView) v.findViewById(R.id.tv_Config_getCode);
        tv_Config_cancle = (TextView) v.findViewById(R.id.tv_Config_cancle);
        tv_Config_sure = (TextView) v.findViewById(R.id.tv_Config_sure);

        // The concatenation turns a null mobile into the text "null" instead of failing.
        et_Config_mobile.setText(mobile + "");
        // The countdown runs 60 000 ms with 1 000 ms ticks on the get-code button, but it is only
        // started from sendMsgSucceed.
        timer = new CountDownTimer_Code(60000, 1000, tv_Config_getCode);

        imageLoader.displayImage(context, imgUrl, img_Config_imgCode);

        img_Config_imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new captcha comes back asynchronously through refreshImgCode, not as a
                // return value.
                listener.getImgCode();
            }
        });

        tv_Config_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNumberUtil.checkEditTextIsNull(et_Config_imgCode)) {
                    // The button stays disabled until the host reports a result, so a second tap
                    // cannot send while the request is pending.
                    tv_Config_getCode.setEnabled(false);
                    // This local reads the displayed text and shadows the mobile field.
                    String mobile = et_Config_mobile.getText().toString();
                    String code = et_Config_imgCode.getText().toString();
                    listener.getCode(mobile, imgID, code);
                } else {
                    ToastUtil.showToast_S(context, "请输入图片验证码");
                }
            }
        });

        tv_Config_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_Config_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNumberUtil.checkEditTextIsNull(et_Config_code)) {
                    String mobile = et_Config_mobile.getText().toString();
                    String code = et_Config_code.getText().toString();
                    // The dialog dismisses right after handing off and does not wait for the
                    // outcome of sendConfigRequest.
                    listener.sendConfigRequest(mobile, code);
                    dismiss();
                } else {
                    ToastUtil.showToast_S(context, "请输入验证码");
                }
            }
        });

        return v;
    }

    @Override
    public void refreshImgCode(String imgID, String imgUrl) {
        this.imgID = imgID;
        // Only the id is stored; the image loads straight from the argument and the imgUrl field
        // keeps its old value.
        imageLoader.displayImage(context, imgUrl, img_Config_imgCode);
    }

    @Override
    public void sendMsgSucceed() {
        // timer is created in onCreateView and dropped in onDestroy; a dialog cancelled before the
        // SMS was sent has no button left to count down.
        if (timer != null) {
            timer.start();
        }
    }

    public void sendMsgFaild() {
        // This undoes the disable done by the get-code click so the user can request again.
        tv_Config_getCode.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling stops ticks from updating the button after destruction, and nulling turns
            // a late sendMsgSucceed into a no-op.
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
