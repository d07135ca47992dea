package com.talnovex.clean.module.local.bean

import com.talnovex.clean.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A local file as the local lists show it: the app it came from, its path, size, time and whether
 * it is backed up. A bean with an empty path is a date header of the lists. Newest first.
 */
data class LocalFileBean(val source: String, val path: String, val size: Long, val time: Long, var backup: Boolean) :
    Comparable<LocalFileBean> {

    /** A date header for the files of time's day. */
    constructor(source: String, time: Long) : this(source, "", 0L, time, false)

    /** The day, as TimeUtils.date writes it (the lists' headers). */
    val createDay: String
        get() = TimeUtils.date(time)

    /** "yyyy-MM" (the date chips). */
    val createMonth: String
        get() = SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date(time))

    override fun compareTo(other: LocalFileBean): Int = other.time.compareTo(time)
}
