/*
 * Holds one comment on a dynamic, with its author, an optional replied-to user, and like and reply
 * counts that can change. It formats the like count and the creation time for display through
 * shared utilities.
 */
package com.talnovex.clean.repository.remote.bean.sns

import com.talnovex.clean.utils.TimeUtils as DateUtils
import com.talnovex.clean.utils.NumberUtils
import com.talnovex.clean.utils.PreferenceDelegate

data class CommentBean(
    var childCount: Int,
    val content: String,
    val createTime: String,
    val dynamicId: Int,
    val id: Int,
    var isLike: Int,
    var likeCount: Int,
    val parentId: Int,
    val repliedSnsUser: SnsUser?,
    val repliedSnsUserId: Int,
    val snsUser: SnsUser,
    val snsUserId: Int
) {
    fun formatLikeCount(): String {
        return NumberUtils.formatNum(likeCount)
    }

    // Compares the author with the logged-in user id stored in preferences
    fun isCreator(): Boolean {
        val snsUserId by PreferenceDelegate("sns_user_id", -1)
        // The local delegated value shadows the field, so `this.` is needed to compare against the
        // comment's own author id.
        return this.snsUserId == snsUserId
    }

    fun formatDate(): String {
        return DateUtils.formatDate(createTime)
    }
}
