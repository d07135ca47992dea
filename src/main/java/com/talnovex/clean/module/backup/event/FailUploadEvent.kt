/*
 * Event naming, by path, the file whose upload has failed.
 */
package com.talnovex.clean.module.backup.event

data class FailUploadEvent(val path: String)
