/*
 * Builds the app's two-button confirm dialog. CustomDialog.Builder collects texts and listeners
 * through chained setters. create() inflates DialogLayoutBinding, shows only the parts that were
 * given, and wires each button so a click goes to its listener or, without one, dismisses the
 * dialog. Every dialog uses the R.style.Dialog theme and fills the window width.
 */
package com.talnovex.clean.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovex.clean.R;
import com.talnovex.clean.databinding.DialogLayoutBinding;

/**
 * 自定义Dialog: a confirm dialog with a title, a message and up to two buttons.
 */

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }


    /**
     * theme is a style resource id passed on to Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder of the confirm dialog; a button whose text is never set stays hidden. A button with
     * text but no listener dismisses the dialog.
     */
    public static class Builder {
        protected final Context context;
        /**
         * A null title or message hides its view in create().
         */
        protected String title;
        protected String message;
        /**
         * A null button text hides that button. Text set through an int overload is resolved at
         * once.
         */
        protected String positiveButtonText;
        protected String negativeButtonText;
        /**
         * With a listener set, a click does not dismiss the dialog; the listener gets the dialog
         * and must dismiss it itself.
         */
        protected DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resolves the string resource now, with the builder's context; an unknown id throws
            // Resources.NotFoundException.
            this.message = context.getString(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the values set so far.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated without a parent; the layout params are given in setContentView at the end.
            DialogLayoutBinding binding = DialogLayoutBinding.inflate(LayoutInflater.from(context));
            View layout = binding.getRoot();

            binding.title.setText(title);
            // A null title still gets setText(null) but is then hidden, so no empty row is left.
            binding.title.setVisibility(title != null ? View.VISIBLE : View.GONE);
            binding.message.setText(message);
            binding.message.setVisibility(message != null ? View.VISIBLE : View.GONE);

            if (positiveButtonText != null) {
                binding.positiveButton.setText(positiveButtonText);
                // The lambda reads the listener field when clicked, not when built. A later
                // setPositiveButton on this builder therefore changes what this dialog's click
                // does, but not the button's text.
                binding.positiveButton.setOnClickListener(v -> {
                    if (positiveButtonClickListener != null) {
                        // which is BUTTON_POSITIVE here and BUTTON_NEGATIVE for the other button,
                        // so one listener object can tell the two apart.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
                binding.positiveButton.setVisibility(View.VISIBLE);
            } else {
                binding.positiveButton.setVisibility(View.GONE);
            }
            // Example: if only setPositiveButton was called, the negative button and the divider
            // both end up GONE.
            if (negativeButtonText != null) {
                binding.negativeButton.setText(negativeButtonText);
                binding.negativeButton.setOnClickListener(v -> {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
                binding.negativeButton.setVisibility(View.VISIBLE);
            } else {
                binding.negativeButton.setVisibility(View.GONE);
            }
            // The divider between the two buttons only shows when both are there.
            binding.center.setVisibility(positiveButtonText != null && negativeButtonText != null
                    ? View.VISIBLE : View.GONE);

            // The dialog takes the full window width, with its height wrapped to the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }

}
