/*
 * Event payload that carries an integer type code for a cache update.
 */
package com.talnovex.clean.module.local.event

data class UpdateCacheEvent(var type: Int)
