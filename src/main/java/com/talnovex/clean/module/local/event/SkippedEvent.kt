package com.talnovex.clean.module.local.event

/**
 * Number of selected files skipped because they were already queued.
 */
data class SkippedEvent(val count: Int)
