/*
 * Event naming, by path, the file whose upload has begun.
 */
package com.talnovex.clean.module.backup.event

data class BeginUploadEvent(val path: String)
