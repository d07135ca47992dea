/*
 * Shows a dialog that displays the user's invite code with one positive button that is always
 * visible. InviteCloudDialog.Builder.create() inflates the layout and fills the code from the
 * "invite_code" preference. When that preference is empty, it starts a background request whose
 * reply later fills the same TextView and caches the code under that key for the next dialog.
 * Request errors are only logged, and the code field keeps the text the layout gave it.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InviteCloudDialog extends Dialog {
    private static final String TAG = InviteCloudDialog.class.getSimpleName();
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

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;

        private DialogInterface.OnClickListener listener;
        /**
         * Kept so the asynchronous reply in getInviteCode can write into the view from the latest
         * create() call.
         */
        private TextView inviteCode;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener l) {
            this.listener = l;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public InviteCloudDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final InviteCloudDialog dialog = new InviteCloudDialog(context, R.style.Dialog);
            View dialogView = inflater.inflate(R.layout.dialog_invite_cloud_layout, null);
            // Must be assigned before getInviteCode runs, because the reply callback writes into
            // this field.
            inviteCode = (TextView) dialogView.findViewById(R.id.invite_code);
            String code = (String) SPUtils.get(context, "invite_code", "");
            // An empty stored value starts a fetch, and any non-empty cached code is shown at once
            // without a request.
            if (StringUtils.isEmpty(code)) {
                getInviteCode();
            } else {
                inviteCode.setText(code);
            }

            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the positive button
            if (listener != null) {
                // Only forwards BUTTON_POSITIVE to the listener, so the dialog stays open unless
                // the listener dismisses it. With no listener, the button has no click handler
                // from this code.
                dialogView.findViewById(R.id.positiveButton).setOnClickListener(view -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }
            dialogView.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);

            dialog.setContentView(dialogView);
            return dialog;
        }

        private void getInviteCode() {
            // Requests the code for the stored user id, using 0 when no id is stored. The request
            // runs on a pool thread and the reply arrives on the main thread so the TextView can
            // be updated.
            RsaNetworkUtils.rsaGet("http://api.example/cleaner-app/invite/code/" + ((Integer) SPUtils.get(MyApplication.getContext(), "user_id", 0)).intValue(), BaseRet.class)
                    .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only a String payload is used, so any other or null data leaves both the
                        // view and the cache unchanged.
                        if (response.getData() instanceof String) {
                            inviteCode.setText((String)response.getData());
                            // Caching the code lets later create() calls skip the network request.
                            SPUtils.put(context, "invite_code", response.getData());
                        }
                    }, throwable -> {
                        // Failures are logged and otherwise swallowed.
                        MyLog.d(TAG, MyLog.getStackTrace(throwable));
                    });
        }

    }
}
