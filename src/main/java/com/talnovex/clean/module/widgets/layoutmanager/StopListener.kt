/*
 * A single-method callback whose implementers react once the scroll has come to rest.
 */
package com.talnovex.clean.module.widgets.layoutmanager

/** Told when a smooth scroll of LinearLayoutManager2 ends. */
interface StopListener {
    fun onStop()
}
