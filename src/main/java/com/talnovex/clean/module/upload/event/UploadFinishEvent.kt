package com.talnovex.clean.module.upload.event

/**
 * Posted when a new post has been published.
 */
class UploadFinishEvent
