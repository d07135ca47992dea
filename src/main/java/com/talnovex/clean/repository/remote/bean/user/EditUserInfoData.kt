package com.talnovex.clean.repository.remote.bean.user

/**
 * 用户信息  (修改用户资料)
 */
data class EditUserInfoData(
    var avatar: String,
    var birthday: String,
    var gender: Int,
    var intro: String?,
    var location: String,
    var nickname: String
)
