/*
 * Builds the rate-the-app dialog from DialogReviewLayoutBinding. ReviewDialog.Builder collects a
 * title, a message and one confirm button. create() wires the confirm button to its listener or to
 * dismiss, and gives the other button the system cancel text and a click that only dismisses.
 */
package com.talnovex.clean.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovex.clean.R;
import com.talnovex.clean.databinding.DialogReviewLayoutBinding;

/**
 * Dialog asking the user to rate the app in the store: a title, a message under it and a
 * confirm button; the other button closes the dialog.
 */

public class ReviewDialog extends Dialog {

    public ReviewDialog(Context context) {
        super(context);
    }

    public ReviewDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        /**
         * With a listener set, a confirm click does not dismiss; the listener receives the dialog
         * and decides.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolved now with the builder's context. Unlike CustomDialog.Builder, this builder has
         * no resource-id setMessage.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public ReviewDialog create() {
            final ReviewDialog dialog = new ReviewDialog(context, R.style.Dialog);
            DialogReviewLayoutBinding binding =
                    DialogReviewLayoutBinding.inflate(LayoutInflater.from(context));
            // The title view is never hidden here; a null title just sets empty text.
            binding.title.setText(title);
            // The message goes into the title1 view, which is hidden when the message is null.
            binding.title1.setText(message);
            binding.title1.setVisibility(message != null ? View.VISIBLE : View.GONE);
            if (positiveButtonText != null) {
                binding.positiveButton.setText(positiveButtonText);
                // Reads the listener field at click time, so a later setPositiveButton on this
                // builder changes this dialog's click but not its text.
                binding.positiveButton.setOnClickListener(v -> {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
                binding.positiveButton.setVisibility(View.VISIBLE);
            } else {
                binding.positiveButton.setVisibility(View.GONE);
            }
            // android.R.string.cancel is the platform's own string, localized by the system.
            binding.negativeButton.setText(android.R.string.cancel);
            binding.negativeButton.setOnClickListener(v -> dialog.dismiss());
            // The dialog takes the full window width, with its height wrapped to the content.
            dialog.setContentView(binding.getRoot(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
