package com.talnovex.clean.module.comment.vm

import com.talnovex.clean.repository.CommentRepository

/** The comment model of the video pages (VideoViewModel). */
open class CommentViewModel2(commentRepository: CommentRepository) : BaseCommentViewModel(commentRepository)
