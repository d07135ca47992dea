/*
 * Builds a themed modal dialog that shows a title, a numeric progress bar and up to two optional
 * buttons, and lets the caller update progress after the dialog is built. The caller sets the
 * title, button texts and listeners on the Builder, calls create(), and then drives the bar
 * through setMax, setCurrent and getCurrent on that same Builder, because the Builder keeps the
 * bar found in the inflated layout. Before create() has run, the progress methods do nothing and
 * getCurrent returns 0. Each button is shown only when its text was set, and it gets a click
 * handler only when a listener was also given.
 */
package com.talnovex.clean.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.widget.NumberProgressBar;

/**
 * 自定义Dialog（带进度显示）.
 */

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }


    public CustomProgressDialog(Context context, int theme) {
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
     * Holds the texts and listeners until create(). It also keeps the progress bar from the latest
     * create() call, so calling create() twice makes later progress calls act on the second dialog
     * only.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        private NumberProgressBar progressBar;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Resource-id overloads resolve the text through the context right away, so the text is
         * fixed when the setter is called, not when create() runs.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Forwarded to the bar only after create(); a call made earlier is dropped and not applied
         * later.
         */
        public void setMax(int max) {
            if (progressBar != null) {
                progressBar.setMax(max);
            }
        }

        public void setCurrent(int current) {
            if (progressBar != null) {
                progressBar.setProgress(current);
            }
        }

        /**
         * Returns 0 when create() has not run yet, so a 0 result does not tell an unbuilt dialog
         * apart from one with no progress.
         */
        public int getCurrent() {
            if (progressBar != null) {
                return progressBar.getProgress();
            }

            return 0;
        }

        /**
         * Inflates the layout, applies the title, bar colors and button settings, and returns the
         * dialog without showing it; the caller still has to call show().
         */
        public CustomProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.progress_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Stored on the Builder so setMax, setCurrent and getCurrent can reach this bar after
            // create() returns.
            progressBar = (NumberProgressBar) layout.findViewById(R.id.progress);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Fixed ARGB colors for the progress text, the filled part and the unfilled part of
            // the bar.
            progressBar.setProgressTextColor(0xFF212121);
            progressBar.setReachedBarColor(0xFFBDBDBD);
            progressBar.setUnreachedBarColor(0xFFE0E0E0);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // A button with text but no listener is still shown, but this code gives it no
                // click handler.
                if (positiveButtonClickListener != null) {
                    // Passes the dialog and BUTTON_POSITIVE, so a single listener could serve both
                    // buttons by checking the which argument.
                    layout.findViewById(R.id.positiveButton).setOnClickListener(
                            v -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
                layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                // Same rule as the positive button: the text decides visibility, the listener
                // decides whether clicks are handled, and the listener receives BUTTON_NEGATIVE.
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(
                            v -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                }
                layout.findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
