package com.talnovex.clean.module.upload

/**
 * A draft of a post as kept in the prefs (JSON): its type (0 video, 1 images, 2 text), text, video
 * path and image paths.
 */
data class UploadHistory(
    val type: Int,
    val text: String?,
    val videoPath: String?,
    val images: ArrayList<String>?
)
