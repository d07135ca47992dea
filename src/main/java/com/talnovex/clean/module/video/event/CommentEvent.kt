package com.talnovex.clean.module.video.event

/**
 * Comment text typed in the reply bar, for the video page now shown.
 */
data class CommentEvent(val comment: String)
