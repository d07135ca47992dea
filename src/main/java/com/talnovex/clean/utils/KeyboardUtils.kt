/*
 * Shows the soft keyboard for an activity's focused view and hides it by a given view's window
 * token.
 */
package com.talnovex.clean.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** The soft keyboard: shown for the focused view of a screen. */
object KeyboardUtils {
    @JvmStatic
    fun showKeyboard(activity: Activity) {
        // With no focused view there is nothing to type into, so nothing is shown.
        val view: View = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flags are 0, so the keyboard is hidden even when the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
