package com.talnovex.clean.module.local.bean

/** A local file as the local lists show it: the app it came from, its path, size, time and whether it is backed up. */
data class LocalFileBean(val source: String, val path: String, val size: Long, val time: Long, val isBackup: Boolean)
