/*
 * Builds a themed dialog with its own layout that shows the user's invite code and one confirm
 * button. The code comes from the invite_code preference, the same key the cloud invite dialog
 * reads and writes, so a code fetched by either dialog is reused by both. When the key is empty,
 * create() starts a server request for the stored user_id and returns right away. The reply fills
 * in the view on the main thread once it arrives and is stored under that key.
 */
package com.talnovex.clean.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 自定义Dialog.
 */

public class InviteVipDialog extends Dialog {

    private static final String TAG = "InviteVipDialog";

    public InviteVipDialog(Context context) {
        super(context);
    }


    public InviteVipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps the listener and, after create(), the code view that the pending network reply
     * updates.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        private TextView inviteCode;

        public InviteVipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final InviteVipDialog dialog = new InviteVipDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_invite_vip_layout, null);
            inviteCode = (TextView) layout.findViewById(R.id.invite_code);
            // An empty result means nothing is stored yet, so the code is fetched; otherwise it is
            // shown directly without a request.
            String code = (String) SPUtils.get(context, "invite_code", "");
            if (StringUtils.isEmpty(code)) {
                getInviteCode();
            } else {
                inviteCode.setText(code);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the confirm button
            if (listener != null) {
                layout.findViewById(R.id.positiveButton).setOnClickListener(
                        v -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }
            // Shown even when no listener was given, in which case this code attaches no click
            // handler.
            layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void getInviteCode() {

            // The user id comes from the preferences through the application context, defaulting
            // to 0 when none is stored.
            String url = "https://api.cleaner.example/cleaner-app/invite/code/" +
                    ((Integer) SPUtils.get(MyApplication.getContext(), "user_id", 0)).intValue();

            RsaNetworkUtils.rsaGet(url, BaseRet.class).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRet -> {
                        // Any payload that is not a String is ignored, and errors are only logged,
                        // so the view keeps its inflated text in those cases.
                        if (baseRet.getData() instanceof String) {
                            inviteCode.setText((String) baseRet.getData());
                            SPUtils.put(context, "invite_code", baseRet.getData());
                        }
                    }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable)));
        }
    }

}
