/*
 * Holds a like notification about a post; every field has a default, so an instance can be built
 * with no arguments.
 */
package com.talnovex.clean.repository.remote.bean.sns

data class DynamicMsgBean(
    var id: Int = 0,
    var dynamicId: Int = 0,
    var snsUserId: Int = 0,
    var snsUser: SnsUser? = null,
    var content: String? = null,
    var cover: String? = null,
    var encryptKey: Int = -1,
    var avatar: String? = null,
    var name: String? = null,
    var createTime: String? = null
) {
    fun hasCover(): Boolean{
        // Only null counts as no cover; an empty string still returns true.
        return cover != null
    }

    fun message(): String {
        return "【$name】点赞了你的动态"
    }
}
