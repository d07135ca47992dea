/*
 * Holds one picker entry: its path, its kind, whether it is selected and in what order, its
 * modification time and its video duration text.
 */
package com.talnovex.clean.module.picker.bean

data class MediaFile(
    val path: String,
    val type: Int = IMAGE,//0 image 1 video
    var selected: Boolean = false,
    var selectNum: Int = 0, // 表示是选中的第几个
    val lastModify: Long = 0,//记录修改日期
    var duration: String = "",//视频时长
) {
    /**
     * These are the values used for type, and the constructor sets it to IMAGE unless told
     * otherwise.
     */
    companion object {
        const val IMAGE = 0
        const val VIDEO = 1

        //占位元素，指示添加按钮
        const val ADD_PLACEHOLDER = 2
    }
}
