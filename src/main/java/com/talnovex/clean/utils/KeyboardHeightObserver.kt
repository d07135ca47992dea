/*
 * Registers a global layout listener on the window's decor view. After every layout it measures
 * how much of the window's height the visible frame lacks. It reports only changes, as a hide for
 * the old height and a show for the new one.
 */
package com.talnovex.clean.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Reports the soft keyboard's height when it opens and closes: the part of the window's height
 * that the visible frame loses.
 */
object KeyboardHeightObserver {

    interface Callback {
        fun onKeyboardShow(height: Int)
        fun onKeyboardHide(height: Int)
    }

    /** The name the video screen uses. */
    interface KeyboardHeightCallback : Callback

    @JvmStatic
    fun observe(activity: Activity, callback: KeyboardHeightCallback) = register(activity, callback)

    @JvmStatic
    fun register(activity: Activity, callback: Callback) {
        val root = activity.window.decorView
        // Each registration keeps its own last reported height, starting at 0, so a keyboard
        // already open when register is called is reported as a show.
        var shown = 0
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.height - frame.bottom
            // Below a sixth of the window it is a navigation bar, not a keyboard.
            val keyboard = if (height > root.height / 6) height else 0
            if (keyboard != shown) {
                // Hide comes before show, so a keyboard going from 900 to 1000 px gives
                // onKeyboardHide(900) and then onKeyboardShow(1000).
                if (shown > 0) callback.onKeyboardHide(shown)
                if (keyboard > 0) callback.onKeyboardShow(keyboard)
                shown = keyboard
            }
        })
    }
}
