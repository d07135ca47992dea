// Stands in for DialogMenuItem of FlycoDialog (com.flyco.dialog:FlycoDialog_Lib), which no
// registry serves: one row of a NormalListDialog, its text and icon.
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String operName, int resId) {
        this.mOperName = operName;
        this.mResId = resId;
    }

    public String getOperName() {
        return mOperName;
    }

    public int getResId() {
        return mResId;
    }
}
