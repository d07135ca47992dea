package com.talnovex.clean.repository.remote.bean.sns

import android.text.Html
import android.text.Spanned
import com.talnovex.clean.utils.NumberUtils

/**
 * 用户数据类
 */
data class SnsUser(
    val avatar: String = "",
    val backgroundImg: String? = "",
    val follow: Int = 0, // 关注数
    val followed: Int = 0, // 粉丝数
    val id: Int = 0,
    val intro: String? = "",
    val name: String = "",
    var followState: Int = 0,
    val likeNum: Int = 0,
    val dynamicNum: Int = 0,
    val msgNum: Int = 0,
    val commentMsgNum: Int = 0, // 回复消息
    val dynamicMsgNum: Int = 0, // 动态消息
    val systemMsgNum: Int = 0 // 系统消息
) {
    /**
     * Counts pass through NumberUtils.formatNum before display; only the number is wrapped in the dark color tag,
     * the label stays default color.
     */
    fun formatFollow(): Spanned = Html.fromHtml("<font color=#333333>${NumberUtils.formatNum(follow)}</font> 关注")

    fun formatFollowed(): Spanned = Html.fromHtml("<font color=#333333>${NumberUtils.formatNum(followed)}</font> 粉丝")

    /**
     * Falls back to a placeholder phrase when intro is null or empty, so the intro line never
     * shows blank.
     */
    fun formatIntro(): Spanned =
        Html.fromHtml("简介: <font color=#333333>${if (intro.isNullOrEmpty()) "这个人很懒，什么都没有留下" else intro}</font>")

    fun formatLikedSum(): Spanned = Html.fromHtml("<font color=#333333>${NumberUtils.formatNum(likeNum)}</font> 点赞")
}
