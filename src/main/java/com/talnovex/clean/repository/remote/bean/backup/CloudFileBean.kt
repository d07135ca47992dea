package com.talnovex.clean.repository.remote.bean.backup

/**
 * desc   : 网盘文件
 */
data class CloudFileBean(
    val cloudPath: String = "",
    val createDay: String = "",
    val createMonth: String = "",
    val encryptKey: Int = 0,
    val thumbEncryptKey: Int = 0,
    val fileSize: Int = 0,
    val id: Int = 0,
    val localPath: String = "",
    val thumbnail: String = "",
    val thumbnailMigrate: Int = 0,
    var isSelected: Boolean = false,
    var recover: Boolean = false,
    var isDownloading: Boolean = false,
    var proxyUrl: String = "",
)
