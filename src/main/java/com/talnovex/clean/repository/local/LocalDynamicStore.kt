/*
 * Keeps posts in a private list guarded by its own monitor. getDynamics returns a copy made under
 * that lock, so callers can change the result without touching the store.
 */
package com.talnovex.clean.repository.local

import com.talnovex.clean.repository.remote.bean.sns.DynamicBean

/**
 * Posts made on this device that the feed shows ahead of the server's pages. Nothing in the
 * program adds one yet (publishing keeps its record in the upload table), so the list is empty.
 */
object LocalDynamicStore {
    private val dynamics = ArrayList<DynamicBean>()

    @JvmStatic
    fun getDynamics(): List<DynamicBean>? = synchronized(dynamics) { ArrayList(dynamics) }
}
