/*
 * Holds one message about a comment or dynamic, with nullable text fields and an integer type;
 * hasCover treats a null, empty or whitespace-only cover as absent.
 */
package com.talnovex.clean.repository.remote.bean.sns

/**
 * @desc : 文件、评论、动态相关
 */
class CommentMsgBean(
    var id: Int = 0,
    var dynamicId: Int = 0,
    var snsUserId: Int = 0,
    var commentContent: String? = null,
    var createTime: String? = null,
    var snsUser: SnsUser? = null,
    var type: Int = 0,
    var content: String? = null,
    var cover: String? = null,
    var encryptKey: Int = -1,
    var avatar: String? = null,
    var name: String? = null,
) {

    fun hasCover(): Boolean {
        return cover?.isNotBlank() == true
    }
}
