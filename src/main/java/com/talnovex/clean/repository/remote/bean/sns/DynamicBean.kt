/*
 * Holds one post as returned by the server and derives display values from it: a formatted date
 * and counts, a cover image URL and an audit label. The audit label is shown only when the post's
 * author id equals the user id kept in preferences and the post has not passed review.
 */
package com.talnovex.clean.repository.remote.bean.sns

import com.talnovex.clean.utils.CloudUrlHelper
import com.talnovex.clean.utils.TimeUtils as DateUtils
import com.talnovex.clean.utils.NumberUtils
import com.talnovex.clean.utils.PreferenceDelegate

data class DynamicBean(
    val address: String,
    val auditDes: String,
    val auditStatus: Int,
    val commentCount: Int,
    val content: String?,
    val createTime: String,
    val dynamicId: Int,
    var isLike: Int,
    var likeCount: Int,
    val snsFileList: List<SnsFile>?,
    val snsUser: SnsUser,
    val snsUserId: Int,
    val type: Int
) {
    fun formatDate(): String = DateUtils.formatDate(createTime)

    fun coverPoster(): String {
        var cover = ""
        // Only the first file supplies the cover; with a null or empty list the result stays an
        // empty string.
        if (snsFileList != null && snsFileList.isNotEmpty()) {
            val cloudKey = snsFileList[0].thumbEncryptKey

            // A key of zero or more sends the thumbnail through the cloud proxy with that key; a
            // negative key uses the raw thumb path, with null becoming an empty string.
            if (cloudKey > -1) {
                cover = CloudUrlHelper.getInstance().proxyUrl("http://sns.example/" + snsFileList[0].thumb, cloudKey)
            } else {
                cover = snsFileList[0].thumb ?: ""
            }
        }
        return cover
    }

    fun formatCommentCount(): String = NumberUtils.formatNum(commentCount)

    fun formatLikeCount(): String = NumberUtils.formatNum(likeCount)

    fun showAutoAuditState( ): Boolean {
        // Status 1 means passed, so the label is hidden for passed posts and for posts by other
        // users.
        return isLocalUser() && auditStatus != 1
    }

    fun autoAuditText(): String {
        return when (auditStatus) {
            -1 -> "文件上传中"
            0 -> "审核中"
            1 -> "审核通过"
            2 -> "审核失败"
            else -> "审核通过"
        }
    }

     fun isLocalUser(): Boolean {
        // id of the signed-in user, read from preferences
        val localUserId by PreferenceDelegate("sns_user_id", -1)
        return localUserId == snsUserId
     }
}
