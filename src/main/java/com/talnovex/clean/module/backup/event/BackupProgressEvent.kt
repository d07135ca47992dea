package com.talnovex.clean.module.backup.event

/**
 * Upload progress (percent) of the file at path.
 */
data class BackupProgressEvent(val path: String, val per: Int)
