/*
 * A process-wide flag: showing and isShowing return the last value assigned, which is false until
 * something sets it.
 */
package com.talnovex.clean.module.widgets.video

/**
 * Whether a comment panel is open over the video pages (back then closes it). The pages of this
 * build open none, so it stays closed.
 */
object CommentPanel {
    @JvmStatic
    var showing = false

    @JvmStatic
    fun isShowing(): Boolean = showing
}
