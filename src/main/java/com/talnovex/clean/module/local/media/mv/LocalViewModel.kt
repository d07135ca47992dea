/*
 * Loads media records of one type from the media database, drops records whose files no longer
 * exist, and groups the remaining files by source. The groups, a list of months for each source
 * and a load percentage go into LiveData for the UI. loadImages must run first, because
 * getFilesOf, removeFileBean and removeGroup read or change the group list it posts.
 * checkAndUploadSize finds the files not yet backed up or waiting, checks the total size with the
 * server, then marks the files and queues them for backup, reporting the outcome through the UI
 * state. backupPendingFiles separates files already waiting for backup from the rest, deletes the
 * rest through CloudFileManager and announces the counts on the event bus.
 */
package com.talnovex.clean.module.local.media.mv

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.cloud.bean.DateInfo
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.local.bean.LocalFileGroupBean
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.sqlite.bean.MediaFile
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.cache.AppStatusInfo
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.delay
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.ImageUtils as MediaScanner
import com.talnovex.clean.module.appPath.PathApp as PathSourceManager
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.clean.CloudFileManager
import com.talnovex.clean.module.clean.DeleteCallbackApi
import com.talnovex.clean.module.local.event.DeleteEvent
import com.talnovex.clean.module.local.event.BackedUpEvent
import java.io.File

class LocalViewModel : BaseViewModel() {
    /**
     * Holds the sorted group list from loadImages; getFilesOf, removeFileBean and removeGroup read
     * and change this same list in place.
     */
    private val groupsData = MutableLiveData<ArrayList<LocalFileGroupBean>>()
    private val progressData = MutableLiveData<Int>()
    private val uiStateData = MutableLiveData<BaseViewModel.UiState<Int>>()
    private val sizeData = MutableLiveData<Long>()
    /**
     * Maps each source to its distinct months, newest first once sortDateInfos has run.
     */
    private val dateGroupsData = MutableLiveData<HashMap<String, ArrayList<DateInfo>>>()

    companion object {
        // Read from resources once, when the companion is first used; it is the source given to a
        // file whose path source lookup throws.
        private val otherLabel = MyApplication.getContext().getString(R.string.other)
    }

    fun getGroups(): LiveData<ArrayList<LocalFileGroupBean>> {
        return groupsData
    }

    fun getProgress(): LiveData<Int> {
        return progressData
    }

    fun getUiState(): LiveData<BaseViewModel.UiState<Int>> {
        return uiStateData
    }

    fun getSizeLiveData(): LiveData<Long> {
        return sizeData
    }

    fun getDateGroups(): LiveData<HashMap<String, ArrayList<DateInfo>>> {
        return dateGroupsData
    }

    /**
     * Searches only the first group whose source matches and stops there. An empty createMonth
     * returns all of that group's files, and no loaded groups or no matching group gives an empty
     * list.
     */
    fun getFilesOf(source: String, createMonth: String): ArrayList<LocalFileBean> {
        val list = ArrayList<LocalFileBean>()
        for (item in groupsData.value ?: return list) {
            if (item.source == source) {
                if ("" == createMonth) {
                    list.addAll(item.imageBeanList)
                } else {
                    for (bean in item.imageBeanList) {
                        if (bean.createMonth == createMonth) {
                            list.add(bean)
                        }
                    }
                }
                break
            }
        }
        return list
    }

    /**
     * 获取图片
     */
    fun loadImages(type: Int) {
        launchOnIO {
            val sourceMap = HashMap<String, List<LocalFileBean>>(4 * 2)
            val dateMap = HashMap<String, ArrayList<DateInfo>>()
            Logger.d("ImageViewModel", "begin getImages")
            val dbHelper = DatabaseHelper.getInstance()
            val list = dbHelper.queryList(
                "media.db",
                "select * from media where type = $type order by path desc", null, MediaFile::class.java
            )
            Logger.d("ImageViewModel", "end getImages")
            // A null query result ends the load without posting anything, so observers keep their
            // previous values.
            if (list == null) {
                return@launchOnIO
            }

            var progress = 0
            for (file in list) {
                val imageFile = File(file.path)
                if (!imageFile.exists()) {
                    // 本地文件已不存在：删除数据库中的这一条记录，并通知系统更新媒体信息
                    dbHelper.execSql("media.db", "delete from media where path = ?", arrayOf(file.path))
                    MediaScanner.scanFile(MyApplication.getContext(), file.path)
                    continue
                }
                val source = resolveSource(file)
                val isBackedUp = AppStatusInfo.instance().isBackup(imageFile.path)
                val bean = LocalFileBean(source, file.path, imageFile.length(), imageFile.lastModified(), isBackedUp)
                addFileBean(sourceMap, source, bean)
                addDateInfo(dateMap, source, bean)
                // Progress counts only files that still exist, measured against the full record
                // count. For example, 3 kept files out of 8 records gives 37.5, which truncates to
                // 37, so the last value stays below 100 whenever a file was missing.
                progress++
                val progressNum = (progress.toFloat() / list.size * 100).toInt()
                progressData.postValue(progressNum)
            }

            Logger.d("ImageViewModel", "end source")
            // Called once after the loop, after every delete made here and every source update
            // made by resolveSource.
            dbHelper.commit("media.db")
            Logger.d("ImageViewModel", "end commit")
            sortFileBeans(sourceMap)
            // Builds one group per source together with its file count; the null check drops only
            // keys with no list, and addFileBean never leaves such a key.
            val groupList = sourceMap.keys.map{ key ->
                sourceMap[key]?.let { LocalFileGroupBean(key, it.size, it) }
            }.filterNotNullTo(ArrayList())

            // The order comes from LocalFileGroupBean's own comparison, not from the map.
            groupList.sort()
            sortDateInfos(dateMap)
            dateGroupsData.postValue(dateMap)
            groupsData.postValue(groupList)
        }
    }

    private fun sortDateInfos(
        dateMap: HashMap<String, ArrayList<DateInfo>>
    ) {
        for (source in dateMap.keys) {
            // Sorts each source's months by their original string in descending order; a source
            // with no list is skipped.
            dateMap[source] = dateMap[source]?.let { list ->
                ArrayList(list.sortedByDescending { it.original })
            } ?: continue
        }
    }


    private fun sortFileBeans(
        sourceMap: HashMap<String, List<LocalFileBean>>
    ) {
        for (source in sourceMap.keys) {
            // Replaces each list with a new ArrayList sorted by time, newest first.
            sourceMap[source] = ArrayList(sourceMap[source]?.sortedByDescending { it.time } ?: continue)
        }
    }

    /**
     * A null or empty stored source is computed from the path, falling back to otherLabel if the
     * lookup throws. The result is written back so that later loads read it straight from the
     * record.
     */
    private fun resolveSource(file: MediaFile): String {
        var source = if (TextUtils.isEmpty(file.source)) {
            // source为空，需要计算来源并写回数据库
            var temSource = otherLabel
            try {
                temSource = PathSourceManager.instance().getPathSource(file.path)
            } catch (e: Exception) {
                Logger.d("ImageViewModel", "getPathSource error: ${Logger.getStackTrace(e)}")
            }
            DatabaseHelper.getInstance().execSql(
                "media.db",
                "update media set source = ? where path = ?",
                arrayOf(temSource, file.path)
            )
            temSource
        } else {
            // 数据库中已缓存了来源
            file.source
        }
        return source
    }

    private fun containsDate(dateList: ArrayList<DateInfo>, const: String): Boolean {
        for (item in dateList) {
            if (item.original == const) {
                return true
            }
        }
        return false
    }

    private fun addDateInfo(dateMap: HashMap<String, ArrayList<DateInfo>>, source: String, bean: LocalFileBean) {
        // Each month is added only once per source; containsDate compares against the original
        // string.
        val const = bean.createMonth
        val dateList = if (dateMap.containsKey(source)) {
            val list = dateMap[source]!!
            if (containsDate(list, const)) {
                return
            }
            // The year is taken from characters 2 and 3 and the month from index 5 onward. For
            // example, "2023-07" gives year "23" and month 7, shown as "7月" and "/23年".
            val year = const.substring(2, 4)
            val month = const.substring(5).toInt()
            list.add(DateInfo(const, "${month}月", "/${year}年", false))
            list
        } else {
            val list = ArrayList<DateInfo>()
            val year = const.substring(2, 4)
            val month = const.substring(5).toInt()
            list.add(DateInfo(const, "${month}月", "/${year}年", false))
            list
        }
        dateMap[source] = dateList
    }

    private fun addFileBean(sourceMap: HashMap<String, List<LocalFileBean>>, source: String, bean: LocalFileBean) {
        // The cast holds because every list in this map is created below as an ArrayList.
        if (sourceMap.containsKey(source)) {
            (sourceMap[source]!! as MutableList).add(bean)
        } else {
            val list = ArrayList<LocalFileBean>()
            list.add(bean)
            sourceMap[source] = list
        }
    }

    /**
     * 备份
     */
    fun checkAndUploadSize(beanList: List<LocalFileBean>, type: Int) {
        launchOnIO {
            val backupList = ArrayList<String>()
            val totalSize = computeUnbackedSize(beanList, backupList)
            // When there is nothing new to back up, data 0 is posted without contacting the
            // server.
            if (totalSize == 0L || backupList.isEmpty()) {
                uiStateData.postValue(BaseViewModel.UiState(data = 0))
                return@launchOnIO
            }

            // 检测容量
            val openId = DatabaseHelper.getInstance().queryString(
                "app_setting.db", "select value from app_setting where key = ?", arrayOf("open_id")
            )
            val map = HashMap<String, Any?>()
            map["openId"] = openId
            map["size"] = totalSize
            val entity = HttpClient.post(
                "https://www.service.example/cleaner-app/cloud/checkSize",
                JsonUtils.toJson(map),
                BaseRet::class.java
            )

            // A missing response posts code 2 and any non-zero server code posts data -1; in both
            // cases nothing is marked or queued.
            if (entity == null) {
                uiStateData.postValue(BaseViewModel.UiState(code = 2, msg = "unknown"))
                return@launchOnIO
            } else {
                if (entity.code != 0) {
                    uiStateData.postValue(BaseViewModel.UiState(data = -1))
                    return@launchOnIO
                }
            }

            // Every bean passed in is flagged as backed up, including beans skipped because they
            // were already recorded or waiting.
            for (bean in beanList) {
                bean.backup = true
            }
            Logger.d("ImageViewModel", "upload check size ok")
            // Each path is recorded in AppStatusInfo and queued with the given type, 20 ms apart.
            // A failing path is logged and the loop continues, and the final data is the number of
            // paths attempted, not only those that succeeded.
            for (path in backupList) {
                try {
                    // 开始备份
                    AppStatusInfo.instance().addBackup(path)
                    BackupManager.getInstance().getBackupQueue().add(path, type)
                    delay(20L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            uiStateData.postValue(BaseViewModel.UiState(data = backupList.size))
        }
    }

    /**
     * Counts a file only when both the backed-up table and the wait table have zero rows for its
     * path, adding its size to the total and its path to backupList; a null count from either
     * query leaves the file out. The loop sleeps 25 ms per bean, blocking the calling thread.
     */
    fun computeUnbackedSize(beanList: List<LocalFileBean>, backupList: ArrayList<String>): Long {
        var size = 0L
        for (bean in beanList) {
            val path = bean.path
            val countBackup = DatabaseHelper.getInstance().queryCount(
                "backuped.db", "select count(1) from backuped where localPath = ?", arrayOf(path)
            )
            val countWait = DatabaseHelper.getInstance().queryCount(
                "wait_backup2.db", "select count(1) from wait_backup2 where path = ?", arrayOf(path)
            )

            if (countBackup != null && countBackup == 0L && countWait != null && countWait == 0L) {
                size += bean.size
                backupList.add(path)
            }
            try {
                Thread.sleep(25L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // 将待备份的数据算到这里
        if (backupList.size > 0) {
            val waitSize =
                DatabaseHelper.getInstance().queryLong("wait_backup2.db", "select sum(size) from wait_backup2", null)
            size += waitSize
        }

        return size
    }

    /**
     * 删除本地文件
     */
    fun backupPendingFiles(beanList: List<LocalFileBean>) {
        launchOnIO {
            // 查询待备份列表中的路径
            val waitBackupPaths = DatabaseHelper.getInstance().queryStringList("wait_backup2.db", "select path from wait_backup2", null)
            val waitList = ArrayList<String>()
            var backedUpCount = 0
            for (bean in beanList) {
                val path = bean.path
                // Paths already waiting are only counted, not deleted; every other path goes on
                // the delete list.
                if (waitBackupPaths.contains(path)) {
                    backedUpCount++
                } else {
                    waitList.add(path)
                    HashMap<String, String>().put("source", "local")
                }
            }
            // 通知已在待备份列表中的图片
            if (backedUpCount > 0) {
                EventBus.getDefault().post(BackedUpEvent(backedUpCount))
            }
            // 删除源文件
            val result = CloudFileManager.getInstance().deleteFiles(waitList, object : DeleteCallbackApi {
                override fun onFinish(size: Long, deleteFolder: MutableList<String>) {
                    sizeData.postValue(size)
                }

                override fun onProgress(count: Int) {
                }
            }, true)
            if (result.count > 0) {
                EventBus.getDefault().post(DeleteEvent(result.count, result.deleteFolder))
            }
        }
    }

    /**
     * Removes only the first bean whose source and path match, changing the list in place. No new
     * value is posted, so observers are not notified.
     */
    fun removeFileBean(localFileBean: LocalFileBean) {
        if (!getGroups().value.isNullOrEmpty()) {
            for (groupBean in getGroups().value!!) {
                if (groupBean.source == localFileBean.source) {
                    for (i in groupBean.imageBeanList.indices) {
                        if (groupBean.imageBeanList[i].path == localFileBean.path) {
                            groupBean.imageBeanList.removeAt(i)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the group in place without posting; the index must be within the current list or
     * removeAt throws, and nothing happens when no groups are loaded.
     */
    fun removeGroup(index: Int) {
        groupsData.value?.removeAt(index)
    }
}
