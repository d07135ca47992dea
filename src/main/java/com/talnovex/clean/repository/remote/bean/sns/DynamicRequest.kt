/*
 * Request body for publishing a post, with optional address and file list.
 */
package com.talnovex.clean.repository.remote.bean.sns

data class DynamicRequest(var snsUserId: Int, var type: Int, var content: String, var address: String?, var snsFileList: List<SnsFile>?)
