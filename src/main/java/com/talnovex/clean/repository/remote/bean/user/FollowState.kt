/*
 * Holds one integer follow status; nothing here checks which values it may take.
 */
package com.talnovex.clean.repository.remote.bean.user

data class FollowState(
    val followStatus: Int

)
