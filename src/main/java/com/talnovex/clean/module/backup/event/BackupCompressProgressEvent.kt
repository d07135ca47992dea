package com.talnovex.clean.module.backup.event

/**
 * Progress (percent) of compressing the video at path before its upload.
 */
data class BackupCompressProgressEvent(val path: String, val per: Int)
