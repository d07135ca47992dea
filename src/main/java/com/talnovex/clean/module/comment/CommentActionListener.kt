/*
 * CommentAdapter calls these from its rows. A false from onCommentLongClick suppresses the copy
 * menu, and likeStatus is the wanted new state.
 */
package com.talnovex.clean.module.comment

import com.talnovex.clean.repository.remote.bean.sns.CommentWrap

/** What the comment rows ask of the post screen. */
interface CommentActionListener {
    fun onDeleteClick(comment: CommentWrap)
    fun onCommentLike(comment: CommentWrap, likeStatus: Int)
    fun onReply(comment: CommentWrap)
    fun onCommentLongClick(comment: CommentWrap): Boolean
    fun copyText(txt: String)
}
