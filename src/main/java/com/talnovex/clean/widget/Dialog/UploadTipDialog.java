/*
 * The same dialog as CustomDialog, under its own type. Its Builder adds nothing, so create()
 * returns a plain CustomDialog rather than an UploadTipDialog.
 */
package com.talnovex.clean.widget.Dialog;

import android.content.Context;

/**
 * Dialog that offers to move pictures to the cloud: a title and a confirm button, built like
 * CustomDialog.
 */

public class UploadTipDialog extends CustomDialog {

    public UploadTipDialog(Context context) {
        super(context);
    }

    public UploadTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
