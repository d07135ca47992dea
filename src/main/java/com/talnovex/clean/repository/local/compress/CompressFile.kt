/*
 * A Room entity keyed by file path, so the same path is one row. status is a var outside the
 * constructor that starts at WAITING. Because of that, the data class's equals and copy ignore it.
 */
package com.talnovex.clean.repository.local.compress

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file in the compress queue: its size when queued and its MediaType ordinal (type). status is
 * [WAITING] until CompressService has compressed it ([DONE]); [PAUSED] holds the loop.
 */
@Entity
data class CompressFile(@PrimaryKey val path: String, val size: Long, val type: Int) {
    var status: Int = WAITING

    companion object {
        const val WAITING = 0
        const val DONE = 1
        const val PAUSED = 2
    }
}
