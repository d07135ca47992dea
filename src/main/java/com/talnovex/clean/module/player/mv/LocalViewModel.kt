package com.talnovex.clean.module.player.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.HttpClient
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.clean.CloudFileManager
import com.talnovex.clean.module.clean.DeleteCallbackApi
import com.talnovex.clean.module.local.event.DeleteEvent
import java.io.File

class LocalViewModel : BaseViewModel() {

    private val cloudResult = MutableLiveData<Int>()
    private val deleteResult = MutableLiveData<Int>()

    fun getCloudResult(): LiveData<Int> = cloudResult
    fun getDeleteResult(): LiveData<Int> = deleteResult

    fun checkCloud(path: String) {
        launchOnIO {
            val fileUri = path.replace("file://", "")
            val openId = DatabaseHelper.getInstance().queryValue(
                "app_setting.db", "select value from app_setting where key = ?",
                arrayOf("open_id")
            )
            val param = HashMap<String, Any>().apply {
                this["openId"] = openId
                this["localPath"] = fileUri
                // File.length() gives 0 for a path that does not exist, so a missing file is still
                // sent, with size 0.
                this["size"] = File(fileUri).length()
            }
            HttpClient.postJson(
                "https://api.example/cleaner-app/cloud/check",
                JsonUtils.toJson(param), BaseRet::class.java
            )?.also {
                // Only a non-null response posts a code. When postJson returns null, observers of
                // cloudResult receive nothing.
                cloudResult.postValue(it.code)
            }
        }
    }

    fun deleteFiles(path: String) {
        launchOnIO {
            val fileUri = path.replace("file://", "")
            val files = ArrayList<String>().apply {
                add(fileUri)
            }
            val result =
                CloudFileManager.getInstance().deleteFiles(files, DeleteCallback(), true)
            // 0 on deleteResult means at least one file was removed and a DeleteEvent was
            // broadcast first. 1 means the returned count was zero.
            if (result.count > 0) {
                //通知
                EventBus.getDefault().post(
                    DeleteEvent(result.count, result.size)
                )
                deleteResult.postValue(0)
            } else {
                deleteResult.postValue(1)
            }
        }
    }

    /**
     * Both callbacks are empty, so progress and finish reports are ignored and only the result
     * returned by deleteFiles is used.
     */
    private class DeleteCallback : DeleteCallbackApi {
        override fun onFinish(count: Long, deleteFolder: MutableList<String>) {
        }

        override fun onProgress(code: Int) {
        }
    }
}
