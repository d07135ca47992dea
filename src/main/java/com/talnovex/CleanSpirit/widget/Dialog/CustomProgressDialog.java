/*
 * Builds a themed progress dialog from a layout that holds a title, a NumberProgressBar and up to
 * two buttons. Callers set the title, button texts and listeners on CustomProgressDialog.Builder,
 * call create(), and show the returned dialog. They then drive the bar through the same builder
 * with setMax and setCurrent. The builder keeps the bar from its latest create() call, so progress
 * calls made before create() do nothing and getCurrent returns 0. The dialog subclass adds no
 * behaviour beyond Dialog.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.widget.NumberProgressBar;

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
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;

        /**
         * A null text makes create() hide the positive button, and any non-null text shows it.
         */
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        private String title;
        /**
         * Only create() sets this, so it is null until then. Each later create() replaces it, so
         * progress calls reach the most recently built dialog.
         */
        private NumberProgressBar progressBar;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int message) {
            // The string resource is resolved here rather than in create(), so the context must
            // already be usable when this is called.
            this.title = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(String message) {
            this.title = message;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Does nothing before create() because progressBar is still null, so call it after
         * create().
         */
        public void setMax(int max) {
            if(progressBar != null){
                progressBar.setMax(max);
            }
        }

        public void setCurrent(int current) {
            if (progressBar != null) {
                progressBar.setProgress(current);
            }
        }

        /**
         * Returns 0 both before create() and when the bar is at 0, so callers cannot tell these
         * two cases apart.
         */
        public int getCurrent() {
            if (progressBar != null) {
                return progressBar.getProgress();
            }
            return 0;
        }

        /**
         * Create the custom dialog
         */
        public CustomProgressDialog create() {
            // The view is inflated with no parent, so its root layout params come from the
            // addContentView call below.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog);
            View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);

            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // The layout must contain a NumberProgressBar with id progress and a TextView with id
            // title, because these casts rely on them.
            progressBar = (NumberProgressBar) dialogView.findViewById(R.id.progress);
            ((TextView)dialogView.findViewById(R.id.title)).setText(title);
            // Fixed colours for the progress text and for the filled and empty parts of the bar,
            // reapplied on every create().
            progressBar.setProgressTextColor(0xff212121);
            progressBar.setReachedBarColor(0xffbdbdbd);
            progressBar.setUnreachedBarColor(0xffe0e0e0);

            // set the positive button
            if (positiveButtonText != null) {
                ((Button) dialogView.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    // The click only forwards this dialog and BUTTON_POSITIVE to the listener and
                    // does not dismiss, so the listener must close the dialog itself. If text is
                    // set but no listener is, the button is shown with no click handler from this
                    // code.
                    dialogView.findViewById(R.id.positiveButton).setOnClickListener(view -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
                dialogView.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
            } else {
                // if no positive button text is provided hide the button
                dialogView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the negative button
            if (negativeButtonText != null) {
                ((Button) dialogView.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    // Works like the positive button but reports BUTTON_NEGATIVE, and the listener
                    // is again responsible for dismissing.
                    dialogView.findViewById(R.id.negativeButton).setOnClickListener(view -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                }
                dialogView.findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
            } else {
                dialogView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // Makes dialogView the dialog's content before it is returned, and the caller still
            // has to call show().
            dialog.setContentView(dialogView);
            return dialog;
        }

    }
}
