/*
 * Shows a title and message dialog with no buttons while a WeChat login is pending. The dialog
 * subscribes to the default EventBus only while it is started, from onStart to onStop.
 * onWeChatLogin dismisses the dialog and hands the first WeChatLoginEvent's success flag to the
 * OnLoginListener given to the Builder.
 */
package com.talnovex.clean.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;
import com.talnovex.clean.R;
import com.talnovex.clean.databinding.DialogLoadingLayoutBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Waiting dialog shown while a WeChat login runs: it listens for the WeChatLoginEvent that the
 * login flow posts, closes itself and reports the result to its OnLoginListener.
 */

public class LoadingDialog extends Dialog {

    /**
     * Set only by Builder.create and cleared by the first login event, so at most one result is
     * delivered.
     */
    private OnLoginListener listener;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This check is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // onStop follows dismiss, so a login event that arrives after the dialog closed is not
        // delivered here.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The login result: the dialog closes and the listener learns whether the login worked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatLogin(WeChatLoginEvent event) {
        // The listener is kept in a local so the field can be cleared before dismiss and the
        // callback; a second event then finds the field null.
        OnLoginListener l = listener;
        // Only the first result is reported.
        listener = null;
        // The isShowing guard keeps dismiss from running on a dialog that is already closed.
        if (isShowing()) {
            dismiss();
        }
        if (l != null) {
            // Called after dismiss, on the main thread because of the subscriber's
            // ThreadMode.MAIN.
            l.onLogin(event.isSuccess());
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Required through the constructor but may still be null; in that case events only close
         * the dialog.
         */
        private final OnLoginListener listener;
        private String title;
        private String message;

        public Builder(Context context, OnLoginListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialog create() {
            final LoadingDialog dialog = new LoadingDialog(context, R.style.Dialog);
            // The nested Builder writes the private field directly.
            dialog.listener = listener;
            DialogLoadingLayoutBinding binding =
                    DialogLoadingLayoutBinding.inflate(LayoutInflater.from(context));
            binding.title.setText(title);
            binding.title.setVisibility(title != null ? View.VISIBLE : View.GONE);
            binding.message.setText(message);
            binding.message.setVisibility(message != null ? View.VISIBLE : View.GONE);
            // Nothing to confirm while waiting: the dialog closes on the result or on back.
            binding.positiveButton.setVisibility(View.GONE);
            binding.negativeButton.setVisibility(View.GONE);
            dialog.setContentView(binding.getRoot(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
