package com.talnovex.clean.module.upload.event

/**
 * Asks the feed lists of the given type to reload.
 */
data class RefreshEvent(val type: Int)
