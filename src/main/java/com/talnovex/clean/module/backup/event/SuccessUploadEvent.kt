/*
 * Event naming, by path, the file whose upload has succeeded.
 */
package com.talnovex.clean.module.backup.event

data class SuccessUploadEvent(val path: String)
