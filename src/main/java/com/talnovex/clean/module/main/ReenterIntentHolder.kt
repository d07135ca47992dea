/*
 * Passes get, set and clear to MainRouter, so both names read and write the same single intent.
 */
package com.talnovex.clean.module.main

import android.content.Intent

/** The re-enter intent under the name the comment screen uses; [MainRouter] holds it. */
object ReenterIntentHolder {
    @JvmStatic
    fun get(): Intent? = MainRouter.pendingIntent

    @JvmStatic
    fun set(data: Intent?) = MainRouter.handleReenter(data)

    @JvmStatic
    fun clear() = MainRouter.clear()
}
