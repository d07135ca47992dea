package com.talnovex.clean.module.backup.event

/**
 * Posted when the upload queue is empty: every waiting file has been uploaded.
 */
class BackupOverEvent
