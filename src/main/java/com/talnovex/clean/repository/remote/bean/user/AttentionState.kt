/*
 * Integer codes for follow status, 0 through 3, kept as compile-time constants.
 */
package com.talnovex.clean.repository.remote.bean.user

/**
 * 关注状态码
 */

object AttentionState {
    //未关注
    const val INATTENTION = 0
    //已关注
    const val ATTENTION = 1
    const val FOLLOWED = 2
    //已建立连接
    const val CONNECT = 3
}
