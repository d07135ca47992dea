package com.talnovex.clean.module.cloud.bean

/**
 * 日期信息
 */
data class DateInfo(
    //日期原始串
    val original: String,
    //第一行标题
    val title1: String,
    //第二行标题
    val title2: String,
    //选中状态
    var selected: Boolean = false
)
