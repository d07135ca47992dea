/*
 * Feeds cloud-backup screens through two streams: a result code from deleting a backed-up file and
 * a paged file-list state. Both calls read the account's open_id from app_setting.db. Deletion
 * then clears local backup records and calls the server. Listing collects the repository flow
 * through FileListCollector into fileListState.
 */
package com.talnovex.clean.module.player.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.repository.BackupRepository
import com.talnovex.clean.module.backup.CloudUploader

class CloudViewModel(private val backupRepository: BackupRepository = BackupRepository()) : BaseViewModel() {
    private val resultCode = MutableLiveData<Int>()
    private val fileListState = MutableLiveData<BaseViewModel.UiState<ArrayList<CloudFileBean>>>()

    fun getResultCode(): LiveData<Int> {
        return resultCode
    }

    fun deleteCloudFile(localPath: String){
        launchOnIO {
            val openId = DatabaseHelper.getInstance().queryString(
                "app_setting.db", "select value from app_setting where key = ?", arrayOf(
                    "open_id"
                )
            )
            val map = HashMap<String, String>()
            map["openId"] = openId
            map["localPath"] = localPath
            val json = JsonUtils.toJson(map)
            // The local record and the uploader entry are removed before the server call, so they
            // are gone even if the request fails or returns null.
            DatabaseHelper.getInstance().execute("backuped.db", "delete from backuped where localPath=?", arrayOf(localPath))
            CloudUploader.getInstance().remove(localPath)
            val ret = HttpClient.postJson(
                "https://backend.example/cleaner-app/cloud/delete",
                json,
                BaseRet::class.java
            )
            // A null response posts nothing, so observers of resultCode see no change.
            ret?.apply {
                resultCode.postValue(ret.code)
            }
        }
    }

    fun loadCloudFiles(
        createDay: String,
        page: Int,
        pageSize: Int,
        sort: Int
    ) {
        // Unlike in deleteCloudFile, the open_id lookup here runs on the calling thread before the
        // IO coroutine starts.
        val openId = DatabaseHelper.getInstance().queryString(
            "app_setting.db", "select value from app_setting where key = ?", arrayOf(
                "open_id"
            )
        )
        launchOnIO {
            backupRepository.fetchCloudFiles(
                openId,
                page,
                pageSize,
                sort,
                createDay
            ).collect(FileListCollector(fileListState))
        }
    }

    fun getFileListState(): LiveData<BaseViewModel.UiState<ArrayList<CloudFileBean>>> =
        fileListState
}
