package com.talnovex.clean.repository.remote.bean.upload

/**
 * 点赞状态码
 */

object LikeState {
    //取消点赞
    const val UNLIKE = 0
    //已点赞
    const val LIKE = 1
}
