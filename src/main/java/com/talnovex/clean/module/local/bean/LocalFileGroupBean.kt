/*
 * Groups one source's local files with a count; compareTo puts larger counts first.
 */
package com.talnovex.clean.module.local.bean

/** The local files of one source app; groups with more files come first. */
class LocalFileGroupBean(val source: String, val count: Int, list: List<LocalFileBean>) : Comparable<LocalFileGroupBean> {

    /**
     * A mutable copy, so edits here leave the caller's list untouched. count is not kept in step
     * with this list.
     */
    val imageBeanList: MutableList<LocalFileBean> = list.toMutableList()

    override fun compareTo(other: LocalFileGroupBean): Int = other.count.compareTo(count)
}
