/*
 * Callback that reports, through one boolean, whether a login succeeded.
 */
package com.talnovex.clean.widget.Dialog;

public interface OnLoginListener {
    void onLogin(boolean success);
}
