package com.talnovex.clean.module.local.event

/**
 * Number of selected files that were already waiting for backup and so were left alone.
 */
data class BackedUpEvent(val count: Int)
