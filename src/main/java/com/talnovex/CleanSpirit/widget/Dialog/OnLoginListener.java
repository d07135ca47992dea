/*
 * Callback that reports whether a login attempt succeeded through its single boolean argument.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

public interface OnLoginListener {
    public void onLogin(boolean isSuccess);
}
