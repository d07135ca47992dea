/*
 * Keeps one shared, nullable re-entry intent in a singleton: handleReenter stores it, isPending
 * reports it and clear drops it. The setter is private, so these are the only writers. A newer
 * re-entry overwrites an older one that was never cleared.
 */
package com.talnovex.clean.module.main

import android.content.Intent

/**
 * Holds the result intent of the last screen that returned with a shared-element transition
 * (onActivityReenter), until the screen underneath has remapped its shared element and clears it.
 */
object MainRouter {
    @JvmStatic
    var pendingIntent: Intent? = null
        private set

    @JvmStatic
    fun isPending(): Boolean = pendingIntent != null

    @JvmStatic
    fun handleReenter(data: Intent?) {
        // Passing null has the same effect as clear.
        pendingIntent = data
    }

    @JvmStatic
    fun clear() {
        pendingIntent = null
    }
}
