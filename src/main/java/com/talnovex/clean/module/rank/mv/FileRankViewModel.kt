/*
 * Ranks the largest indexed files and queues chosen ones for cloud backup, publishing results
 * through three LiveData streams. loadTopFiles reads the size-ordered file index, keeps up to 50
 * paths that exist as regular files, tags each with a detected type and an upload state, and posts
 * the list. uploadFiles sizes the work with calculateBackupSize, asks checkSize to approve that
 * size, and only then hands paths to CloudUploader and the BackupManager queue, all inside
 * launchOnIO.
 */
package com.talnovex.clean.module.rank.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.repository.remote.bean.rank.FileRank
import com.talnovex.clean.sqlite.bean.FileModel
import com.talnovex.clean.sqlite.bean.WaitBackupFile
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.module.fileBrowse.bean.FileType
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.delay
import com.talnovex.clean.module.backup.CloudUploader
import com.talnovex.clean.utils.FileUtils as FileTypeDetector
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.MyLog as Logger
import java.io.File
import java.util.HashMap

class FileRankViewModel : BaseViewModel() {
    private val _uploading = MutableLiveData<Boolean>()
    private val _ranks = MutableLiveData<ArrayList<FileRank>>()
    /**
     * Carries an Int result: 0 when nothing needs backing up, -1 for a nonzero checkSize code, or
     * the queued path count on success; a missing response posts UiState(2, ret = "unknown")
     * instead.
     */
    private val _uiState = MutableLiveData<BaseViewModel.UiState<Int>>()
    val uploading: LiveData<Boolean>
        get() = _uploading
    val ranks: LiveData<ArrayList<FileRank>>
        get() = _ranks
    val uiState: LiveData<BaseViewModel.UiState<Int>>
        get() = _uiState

    companion object

    /**
     * Linear scan returning the first queue row with an equal path, or null; loadTopFiles calls it
     * once per kept file.
     */
    private fun findBackupFile(
        path: String,
        files: List<WaitBackupFile>
    ): WaitBackupFile? {
        for (file in files) {
            if (file.path == path) {
                return file
            }
        }
        return null
    }

    /**
     * 返回需要备份的大小
     */
    fun calculateBackupSize(
        fileBeanList: List<FileModel>,
        outBackupList: ArrayList<String>
    ): Long {
        var toBackupSize = 0L
        for (fileBean in fileBeanList) {
            val path = fileBean.path
            val backedCount = DatabaseHelper.getInstance().queryCount(
                "backuped.db",
                "select count(1) from backuped where localPath = ?",
                arrayOf(path)
            )
            val backupedCount = DatabaseHelper.getInstance().queryCount(
                "wait_backup2.db",
                "select count(1) from wait_backup2 where path = ?",
                arrayOf(path)
            )
            // A file counts only when both counts are non-null and zero, so a null from either
            // query leaves it out. Example: sizes 100, 200 and 300 with the second already backed
            // up give (100 + 300) * 1024 = 409600 before the queued total is added.
            if (backedCount != null && backedCount == 0L) {
                if (backupedCount != null && backupedCount == 0L) {//backuped 里还没备份 且 wait_backup2 里也没添加
                    toBackupSize += fileBean.size * 1024 // file_model keeps KB; cloud/checkSize takes bytes
                    outBackupList.add(path)
                }
            }
            try {
                // Pauses 25 ms per file, so 50 files spend at least 1.25 s here; uploadFiles
                // therefore calls this inside launchOnIO.
                Thread.sleep(25)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // Tests the caller's list, so entries it held before this call also add the queued total.
        if (outBackupList.size > 0) {//加上排队中文件的大小
            val waitSize = DatabaseHelper.getInstance().queryLong(
                "wait_backup2.db",
                "select sum(size) from wait_backup2",
                null
            )
            toBackupSize += waitSize
        }
        return toBackupSize
    }

    fun loadTopFiles() {
        launchOnIO {
            // At most 200 rows, largest first; missing paths are skipped below, so up to 200
            // candidates compete for the 50 slots.
            val fileBeanList = DatabaseHelper.getInstance().queryList(
                "file_model.db",
                "select * from file_model order by size desc limit 200",
                null,
                FileModel::class.java
            )

            val waitBackupFiles = DatabaseHelper.getInstance().queryList(
                "wait_backup2.db",
                "select * from wait_backup2",
                null,
                WaitBackupFile::class.java
            )
            var topCount = 0
            val ranks = ArrayList<FileRank>(128)
            for (fileBean in fileBeanList) {
                val file = File(fileBean.path)
                if (!file.isFile) {
                    continue
                }
                // Counts only existing regular files, so the break below caps the posted list at
                // 50 entries.
                topCount++
                val fileRank = FileRank(fileBean)
                var fileType = FileTypeDetector.detectByName(fileBean.path)
                // Content detection runs only when the name gives OTHER; if it throws, the type
                // stays OTHER and the error is logged.
                if (fileType == FileType.OTHER) {
                    try {
                        fileType = FileTypeDetector.detectByContent(fileBean.path)
                    } catch (e: Exception) {
                        Logger.error("FileRankViewModel", e)
                    }
                }
                fileRank.fileType = fileType

                val waitBackupFile = findBackupFile(fileRank.path, waitBackupFiles)
                // A queued file takes its stored state and progress; otherwise the state is 4 when
                // CloudUploader already holds the path and -1 when it does not.
                if (waitBackupFile != null) {//当前备份状态
                    fileRank.uploadState = waitBackupFile.state
                    fileRank.progress = waitBackupFile.progress
                } else {
                    val contains = CloudUploader.getInstance().contains(fileBean.path)
                    fileRank.uploadState = if (contains) 4 else -1
                }
                ranks.add(fileRank)
                if (topCount >= 50) {
                    break
                }
            }
            _ranks.postValue(ranks)
        }
    }


    fun uploadFiles(
        fileBeanList: List<FileRank>,
        multicastUpload: Boolean = false
    ) {
        launchOnIO {
            val uploadDataList = ArrayList<String>()
            val toBackupSize = calculateBackupSize(fileBeanList, uploadDataList)
            // This exit posts data = 0 but leaves uploading unchanged.
            if(toBackupSize == 0L || uploadDataList.isEmpty()){
                _uiState.postValue(BaseViewModel.UiState(data = 0))
                return@launchOnIO
            }

            var openId = DatabaseHelper.getInstance().queryString("app_setting.db","select value from app_setting where key = ?", arrayOf("open_id"))

            val reqMap = HashMap<String, Any>()
            reqMap["openId"]=openId
            reqMap["size"]=toBackupSize//包含当前排队中的大小
            val reqJson = JsonUtils.toJson(reqMap)
            Logger.debug("FileRankViewModel","cloud/checkSize-> $reqJson")

            val resp = HttpClient.post("https://service.example/cleaner-app/cloud/checkSize", reqJson, BaseRet::class.java)
            // Both failure branches reset uploading to false and queue nothing.
            if (resp==null||resp.code != 0) {
                _uiState.postValue(
                    if (resp != null) BaseViewModel.UiState(data = -1)
                    else BaseViewModel.UiState(2, ret = "unknown")
                )
                _uploading.postValue(false)
                return@launchOnIO
            }
            Logger.debug("FileRankViewModel","upload check size ok")
            for (data in uploadDataList) {
                try {
                    // CloudUploader.add runs before the lookup, so if a later step throws, the
                    // path is in the uploader but not the BackupManager queue; the exception is
                    // printed and the loop continues.
                    CloudUploader.getInstance().add(data)
                    // Every queued path takes the file type of its matching list entry and sets
                    // that entry's state to 0.
                    val fileRank = fileBeanList.first { it.path == data }
                    fileRank.uploadState = 0
                    BackupManager.getInstance().getUploadQueue()
                        .addFile(data, fileRank.fileType.ordinal)
                    delay(20)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Counts every path, including any whose step above threw.
            val uiState = BaseViewModel.UiState(data = uploadDataList.size)
            _uiState.postValue(uiState)
            _uploading.postValue(true)

            // Always true here, since an empty list returned early; one argument array serves both
            // statements, so each binds value before key.
            if (uploadDataList.size > 0) {
                DatabaseHelper.getInstance().insertOrUpdate("app_setting.db",
                    "insert into app_setting(value, key) values(?, ?)",
                    "update app_setting set value=? where key = ?",
                    arrayOf("open", "upload_setting")
                )
            }
        }
    }
}
