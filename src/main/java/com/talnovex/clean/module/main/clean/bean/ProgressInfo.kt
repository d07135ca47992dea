package com.talnovex.clean.module.main.clean.bean

/** A storage gauge: the used share in percent and the text shown beside it. */
data class ProgressInfo(val percent: Int, val text: String)
