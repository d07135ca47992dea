package com.talnovex.clean.repository.remote.bean.sns

/**
 * 远程图片类
 */
data class SnsFile(
    var id: Int = 0,
    var dynamicId: Int = 0,
    var type: Int = 0,
    var uploadState: Int = 0,
    var duration: Int = 0,
    var videoSize: String? = null,
    var cloudPath: String,
    var thumb: String? = null, // 缩略图或者视频第一帧
    var encryptKey: Int = 0,
    var thumbEncryptKey: Int = 0,
)
