/*
 * A header row carries the group's file size and count; a file row carries its path and size, and
 * count stays 0.
 */
package com.talnovex.clean.module.repeat

/** A row of the duplicate-file list: a group header (empty path) or one of the group's identical files. */
class RepeatFile(val path: String, val size: Long, val count: Int = 0) {
    var selected = false
    val isHeader: Boolean
        get() = path == ""
}
