/*
 * Builds a themed dialog that shows the user's invite code above one confirm button. create()
 * reads the code from shared preferences under invite_code; if it is empty, it requests the code
 * from the server for the stored user_id and fills in the text view when the reply arrives,
 * storing it under the same key for later dialogs. The request runs on a pool thread and its
 * result is delivered on the main thread, where the view is updated. create() returns at once, so
 * the dialog can appear before the code is filled in.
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

public class InviteCloudDialog extends Dialog {

    private static final String TAG = "InviteCloudDialog";
    private boolean stop = false;

    public InviteCloudDialog(Context context) {
        super(context);
    }


    public InviteCloudDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stop = true;
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Kept on the Builder so the asynchronous reply in getInviteCode can write into the view
         * made by the latest create().
         */
        private TextView inviteCode;

        public InviteCloudDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final InviteCloudDialog dialog = new InviteCloudDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_invite_cloud_layout, null);
            inviteCode = (TextView) layout.findViewById(R.id.invite_code);
            // The empty-string default means no code is stored yet, which triggers the server
            // request below.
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
            // The button is always visible; with no listener set, this code gives it no click
            // handler.
            layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void getInviteCode() {
            // The request path ends with the stored user id read through the application context,
            // or 0 when none is stored.
            String url = "https://api.cleaner.example/cleaner-app/invite/code/" +
                    ((Integer) SPUtils.get(MyApplication.getContext(), "user_id", 0)).intValue();

            RsaNetworkUtils.rsaGet(url, BaseRet.class).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRet -> {
                        // Only a String payload updates the view and the stored code; any other
                        // payload, or an error, which is only logged, leaves the view as inflated.
                        if (baseRet.getData() instanceof String) {
                            inviteCode.setText((String) baseRet.getData());
                            SPUtils.put(context, "invite_code", baseRet.getData());
                        }
                    }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable)));

        }
    }

}
