/*
 * Queries the backup service for a user's backed-up days and for one day's files. Both calls are
 * cold flows on the IO dispatcher. Each emits LOADING, then one result that toState builds from
 * the response envelope (code, msg, data). fetchCloudFiles only forwards to getBackupList, passing
 * sort as the type.
 */
package com.talnovex.clean.repository

import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The user's cloud backup on the backend: the days that hold backed-up files and the files of a
 * day, page by page.
 */
class BackupRepository {

    /**
     * Response envelope for folderList. code stays -1 when the answer lacks it, which toState
     * treats as failure.
     */
    class FolderListRet(var code: Int = -1, var msg: String? = null, var data: ArrayList<String>? = null)

    class FileListRet(var code: Int = -1, var msg: String? = null, var data: ArrayList<CloudFileBean>? = null)

    /** The days (folders) that hold backed-up files of this type (1 image, 2 video, 3 document). */
    fun getFolderList(openId: String?, type: Int): Flow<UiState<ArrayList<String>>> = flow {
        emit(UiState<ArrayList<String>>(ApiState.LOADING))
        /**
         * openId may be null and is put in the map as is. JsonUtils turns the map into the request
         * body.
         */
        val params = hashMapOf<String, Any?>("openId" to openId, "fileType" to type)
        val ret = HttpClient.post("$HOST/cloud/folderList", JsonUtils.toJson(params), FolderListRet::class.java)
        /**
         * If ret is null, every field passed here is null, so toState reports FAIL with its
         * default message.
         */
        emit(toState(ret?.code, ret?.msg, ret?.data))
    }.flowOn(Dispatchers.IO)

    /** One page of the files backed up on [createDay], newest first. */
    fun getBackupList(openId: String?, page: Int, pageSize: Int, type: Int, createDay: String): Flow<UiState<ArrayList<CloudFileBean>>> = flow {
        emit(UiState<ArrayList<CloudFileBean>>(ApiState.LOADING))
        // The page number becomes an item offset. For example, page 2 with pageSize 20 asks for
        // offset 40, that is items 41 to 60.
        val params = hashMapOf<String, Any?>(
            "openId" to openId, "fileType" to type, "size" to pageSize, "offset" to page * pageSize,
            "orderType" to "create_time desc", "createDay" to createDay
        )
        val ret = HttpClient.post("$HOST/cloud/backupList3", JsonUtils.toJson(params), FileListRet::class.java)
        emit(toState(ret?.code, ret?.msg, ret?.data))
    }.flowOn(Dispatchers.IO)

    /**
     * The page of [createDay]'s files that the cloud viewer loads next: the same list as
     * [getBackupList], [sort] being the file type the viewer shows.
     */
    fun fetchCloudFiles(openId: String?, page: Int, pageSize: Int, sort: Int, createDay: String): Flow<UiState<ArrayList<CloudFileBean>>> =
        getBackupList(openId, page, pageSize, sort, createDay)

    /**
     * SUCCESS needs both code 0 and non-null data. Code 0 with null data still fails, using msg or
     * the fixed text.
     */
    private fun <T> toState(code: Int?, msg: String?, data: T?): UiState<T> =
        if (code == 0 && data != null) UiState(ApiState.SUCCESS, data) else UiState(ApiState.FAIL, null, msg ?: "request failed")

    private companion object {
        const val HOST = "https://www.cloud-service.example/cleaner-app"
    }
}
