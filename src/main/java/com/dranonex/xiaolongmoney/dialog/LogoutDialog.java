/*
 * Asks the user, on leaving, whether to exit or to go to the lottery. It uses the platform
 * DialogFragment and treats the host activity itself as the callback. The activity is cast to
 * LogoutListener when the view is built, so a host that doesn't implement it fails with a
 * ClassCastException at that moment. Each button calls its listener method before dismissing.
 */
package com.dranonex.xiaolongmoney.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dranonex.xiaolongmoney.R;

/**
 * Exit confirmation shown on BACK. The host activity must implement LogoutListener.
 */
public class LogoutDialog extends DialogFragment {

    /**
     * Host callbacks: logoutApp for the leave button, go2Lottery for the lottery button.
     */
    public interface LogoutListener {
        void logoutApp();

        void go2Lottery();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = inflater.inflate(R.layout.dialog_logout, container);
        final LogoutListener listener = (LogoutListener) getActivity();
        v.findViewById(R.id.btn_logout_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.logoutApp();
                dismiss();
            }
        });
        v.findViewById(R.id.btn_logout_lottery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.go2Lottery();
                dismiss();
            }
        });
        return v;
    }
}
