/*
 * Loads document entries from the media database into observable lists and drives their cloud
 * backup. loadMediaFiles drops rows whose file is gone and sorts the rest. It then publishes the
 * files and one DateInfo per distinct month, and filesByMonth filters whatever list was last
 * published. uploadBackup sizes the unbacked files, asks the checkSize endpoint for approval,
 * queues the approved paths and reports through uiState, while backupFiles skips paths already
 * waiting and hands the rest to CloudFileManager. Work runs inside launchOnIO, so results reach
 * observers through postValue.
 */
package com.talnovex.clean.module.local.doc.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.cloud.bean.DateInfo
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.sqlite.bean.MediaFile
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.cache.AppStatusInfo
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.HttpClient
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.clean.CloudFileManager
import com.talnovex.clean.module.clean.DeleteCallbackApi
import com.talnovex.clean.module.local.event.DeleteEvent
import com.talnovex.clean.module.local.event.SkippedEvent
import java.io.File
import kotlinx.coroutines.delay
import com.talnovex.clean.utils.MyLog as AppLog

class DocViewModel : BaseViewModel() {

    /**
     * Stays null until loadMediaFiles posts a list, and filesByMonth reads it directly.
     */
    private var fileList = MutableLiveData<ArrayList<LocalFileBean>>()
    private val dateList = MutableLiveData<ArrayList<DateInfo>>()
    /**
     * Data is 0 when nothing needs upload and -1 when the size check returns a non-zero code.
     * Otherwise it is the number of queued paths; a null response posts state 2 with "unknown".
     */
    private var uiState = MutableLiveData<UiState<Int>>()
    /**
     * Set only from the onFinish callback in backupFiles.
     */
    private var totalSize = MutableLiveData<Long>()

    /**
     * Yields one DateInfo per distinct createMonth in first-seen order, so the caller's sort
     * decides the order of months. Each bean scans the result so far.
     */
    private fun buildDateInfos(list: ArrayList<LocalFileBean>): ArrayList<DateInfo> {
        val result = ArrayList<DateInfo>()
        list.forEachIndexed { _, bean ->
            val original = bean.createMonth
            if (!containsOriginal(result, original)) {
                // For a value such as "2023-07", indexes 2..3 give "23" and everything from index
                // 5 gives "07", which toInt turns into 7, so the month label has no leading zero.
                val year = original.substring(2, 4) + "年"
                val month = original.substring(5).toInt().toString() + "月"
                result.add(DateInfo(original, month, "/$year", false))
            }
        }
        return result
    }

    private fun containsOriginal(list: ArrayList<DateInfo>, original: String): Boolean {
        return list.any { it.original == original }
    }

    fun loadMediaFiles() {
        launchOnIO {
            val list =
                DatabaseHelper.getInstance().queryList("media.db", "select * from media where type between 4 and 7", null, MediaFile::class.java)
            // Shadows the fileList field, which is reached below through this@DocViewModel.
            val fileList = ArrayList<LocalFileBean>()
            for (mediaFile in list) {
                val file = File(mediaFile.path)
                // Entries whose file no longer exists are removed from the database
                if (!file.exists()) {
                    DatabaseHelper.getInstance().execSql("media.db", "delete from media where path = ?", arrayOf(mediaFile.path))
                    continue
                }
                val isBackup = AppStatusInfo.instance().isBackup(file.path)
                fileList.add(LocalFileBean("", mediaFile.path, file.length(), file.lastModified(), isBackup))
            }
            // Sorting happens before buildDateInfos, so months come out in the same order as the
            // files.
            fileList.sort()
            val dateInfos = buildDateInfos(fileList)
            this@DocViewModel.fileList.postValue(fileList)
            dateList.postValue(dateInfos)
        }
    }

    /**
     * An empty createMonth returns every file, and any other value returns only exact matches. It
     * always returns a new list, which is empty if nothing has been loaded yet.
     */
    fun filesByMonth(createMonth: String): ArrayList<LocalFileBean> {
        val byMonth = ArrayList<LocalFileBean>()
        fileList.value?.let {
            if (createMonth == "") {
                byMonth.addAll(it)
            } else {
                it.forEach { fileBean ->
                    if (fileBean.createMonth == createMonth) {
                        byMonth.add(fileBean)
                    }
                }
            }
        }
        return byMonth
    }

    fun getDateInfos(): LiveData<ArrayList<DateInfo>> = dateList

    fun getFiles(): LiveData<ArrayList<LocalFileBean>> = fileList

    fun getUiState(): LiveData<UiState<Int>> = uiState

    fun getTotalSize(): LiveData<Long> = totalSize

    /**
     * Steps stop at the first failure. With nothing unbacked it posts 0 without contacting the
     * server, a null response posts state 2 and a non-zero code posts -1; paths are registered and
     * queued only after approval.
     */
    fun uploadBackup(fileBeanList: List<LocalFileBean>) {
        launchOnIO {
            val outBackupList: ArrayList<String> = arrayListOf()
            val totalSize = sumUnbackedSize(fileBeanList, outBackupList)
            if (totalSize == 0L || outBackupList.isEmpty()) {
                uiState.postValue(UiState(data = 0))
                return@launchOnIO
            }
            // The stored open_id is sent with the size total in the JSON body of the checkSize
            // request.
            val openId = DatabaseHelper.getInstance()
                .queryString("app_setting.db", "select value from app_setting where key = ?", arrayOf("open_id"))
            val params = HashMap<String, Any>()
            params["openId"] = openId
            params["size"] = totalSize
            val checkRet = HttpClient.postJson(
                "https://www.service.example/cleaner-app/cloud/checkSize",
                JsonUtils.toJson(params),
                BaseRet::class.java
            )
            if (checkRet == null) {
                uiState.postValue(UiState(2, null, "unknown"))
                return@launchOnIO
            }
            if (checkRet.code != 0) {
                uiState.postValue(UiState(data = -1))
                return@launchOnIO
            }
            fileBeanList.forEach { bean -> bean.backup = true }
            AppLog.log("ImageViewModel", "upload check size ok")
            // Each path is recorded in AppStatusInfo before being queued. A failure on one path is
            // printed and the loop moves on, so the posted count is always outBackupList.size.
            for (filePath in outBackupList) {
                try {
                    AppStatusInfo.instance().addBackup(filePath)
                    val manager = BackupManager.getInstance().getQueue()
                    manager.enqueue(filePath, 3)
                    // Suspends 20 ms between paths, so 50 paths add about a second.
                    delay(20)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            uiState.postValue(UiState(data = outBackupList.size))
        }
    }

    /**
     * Paths already listed in wait_backup2 are counted and skipped, and that count is announced
     * with SkippedEvent before the remaining paths go to CloudFileManager.deleteFiles with its
     * flag set to true.
     */
    fun backupFiles(fileBeanList: List<LocalFileBean>) {
        launchOnIO {
            val localPath = DatabaseHelper.getInstance().queryStrings("wait_backup2.db", "select path from wait_backup2", null)
            val fileList: MutableList<String> = arrayListOf()
            var dupCount = 0
            fileBeanList.forEach {
                val path = it.path
                if (localPath.contains(path)) {
                    dupCount++
                } else {
                    fileList.add(path)
                    HashMap<String, String>().put("source", "local")
                }
            }
            if (dupCount > 0) {
                EventBus.getDefault().post(SkippedEvent(dupCount))
            }
            // onFinish publishes its total to the totalSize LiveData, and progress is ignored. A
            // DeleteEvent follows only when the returned result counts at least one file.
            val result = CloudFileManager.getInstance().deleteFiles(fileList, object : DeleteCallbackApi {
                override fun onFinish(totalSize: Long, deleteFolder: MutableList<String>) {
                    this@DocViewModel.totalSize.postValue(totalSize)
                }

                override fun onProgress(percent: Int) {
                }
            }, true)
            if (result.count > 0) {
                EventBus.getDefault().post(DeleteEvent(result.count, result.size))
            }
        }
    }

    // Sums the sizes of files that are neither backed up nor waiting; if any are found,
    // the size already waiting for backup is added as well
    fun sumUnbackedSize(fileBeanList: List<LocalFileBean>, outBackupList: ArrayList<String>): Long {
        var totalSize: Long = 0
        fileBeanList.forEach { bean ->
            val path = bean.path
            val localCount =
                DatabaseHelper.getInstance().queryCount("backuped.db", "select count(1) from backuped where localPath = ?", arrayOf(path))
            val waitCount =
                DatabaseHelper.getInstance().queryCount("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", arrayOf(path))
            // A file is left out when either count is null or when it has any row in backuped or
            // wait_backup2.
            if ((localCount != null && localCount == 0L) && (waitCount != null && waitCount == 0L)) {
                totalSize += bean.size
                outBackupList.add(path)
            }
            try {
                // Sleeps 25 ms per file on the calling thread, so 40 files take at least a second.
                Thread.sleep(25)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // Unbacked files of 10 and 20 bytes plus a waiting total of 5 give 35. With no unbacked
        // file, the waiting total is skipped and 0 is returned, which uploadBackup treats as
        // nothing to do.
        if (outBackupList.size > 0) {
            val total = DatabaseHelper.getInstance().queryLong("wait_backup2.db", "select sum(size) from wait_backup2", null)
            totalSize += total
        }
        return totalSize
    }
}
