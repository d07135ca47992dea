/*
 * Wraps one LocalFileBean; localFileBean is a second name for the same object.
 */
package com.talnovex.clean.module.local.event

import com.talnovex.clean.module.local.bean.LocalFileBean

/**
 * A local file that was removed (deleted from the player); lists drop its row.
 */
data class LocalFileEvent(val fileBean: LocalFileBean) {
    val localFileBean: LocalFileBean
        get() = fileBean
}
