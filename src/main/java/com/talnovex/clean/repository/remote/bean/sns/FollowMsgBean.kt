/*
 * Holds one follow notification and builds its display line from the stored name.
 */
package com.talnovex.clean.repository.remote.bean.sns

data class FollowMsgBean(
    var id: Int = 0,
    var snsUserId: Int = 0,
    var followUser: SnsUser? = null,
    var avatar: String? = null,
    var name: String? = null,
    var createTime: String? = null
) {
    /**
     * A null name appears in the text as the literal word null.
     */
    fun message() = "【${name}】关注了你"
}
