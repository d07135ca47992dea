/*
 * Loads cloud backup folders and paged file lists for one account, deletes backed-up files, and
 * exposes each outcome through read-only LiveData. Each call looks up open_id in app_setting.db
 * and does the network work on IO through launchOnIO. The repository flows go to small collector
 * classes that post into the private MutableLiveData fields. Deletion calls HttpClient directly
 * and posts a status number.
 */
package com.talnovex.clean.module.cloud.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.remote.bean.BaseRet
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.flow.FlowCollector
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.repository.BackupRepository

class CloudViewModel(private val backupRepository: BackupRepository = BackupRepository()) : BaseViewModel() {

    private val folders = MutableLiveData<UiState<ArrayList<String>>>()
    /**
     * The Boolean is the first-page flag set in fetchFiles, kept beside each page so observers
     * know whether to replace or append.
     */
    private val cloudFiles = MutableLiveData<UiState<Pair<Boolean, ArrayList<CloudFileBean>>>>()
    private val deleteState = MutableLiveData<Int>()


    fun getFolderLiveData(): LiveData<UiState<ArrayList<String>>> {
        return folders
    }

    fun getFilesLiveData(): LiveData<UiState<Pair<Boolean, ArrayList<CloudFileBean>>>> {
        return cloudFiles
    }

    fun getDeleteStateLiveData(): LiveData<Int> {
        return deleteState
    }

    /**
     * Posts every folder state unchanged, so observers receive loading, result and error states in
     * the order the flow emits them.
     */
    private class FolderListCollector(private val model: CloudViewModel) : FlowCollector<UiState<ArrayList<String>>> {

        override suspend fun emit(value: UiState<ArrayList<String>>) {
            model.folders.postValue(value)
        }

    }

    /**
     * Splits one state into up to two posts. A value with both result and error posts twice,
     * result first, and a value with neither posts nothing.
     */
    private class FileListCollector(private val model: CloudViewModel, private val isFirst: Boolean) : FlowCollector<UiState<ArrayList<CloudFileBean>>> {

        override suspend fun emit(value: UiState<ArrayList<CloudFileBean>>) {
            value.result?.let {
                model.cloudFiles.postValue(UiState(state = value.state, result = Pair(isFirst, it)))
            }
            value.error?.let {
                model.cloudFiles.postValue(UiState(state = value.state, error = it))
            }
        }

    }


    fun fetchFolders(type: Int) {
        // The open_id query runs on the calling thread, before the IO coroutine starts.
        val openId = DatabaseHelper.getInstance().queryString("app_setting.db",
            "select value from app_setting where key = ?", arrayOf("open_id"))
        launchOnIO {
            backupRepository.getFolderList(openId, type).collect(FolderListCollector(this@CloudViewModel))
        }
    }

    fun fetchFiles(createDay: String, page: Int, pageSize: Int, type: Int) {
        val openId = DatabaseHelper.getInstance().queryString("app_setting.db",
            "select value from app_setting where key = ?", arrayOf("open_id"))
        // Only page 0 marks a first page; the flag travels with each result so observers can tell
        // a fresh list from a page to append.
        val isFirst = page == 0
        launchOnIO {
            backupRepository.getBackupList(openId, page, pageSize, type, createDay).collect(FileListCollector(this@CloudViewModel, isFirst))
        }
    }

    fun deleteFiles(list: List<CloudFileBean>) {
        launchOnIO {
            // An empty list still sends a request, with an empty idList.
            val idList = ArrayList<Int>()
            list.forEach {
                idList.add(it.id)
            }
            val openId = DatabaseHelper.getInstance().queryString("app_setting.db",
                "select value from app_setting where key = ?", arrayOf("open_id"))
            val params = HashMap<String, Any>()
            params["openId"] = openId
            params["idList"] = idList
            // data may be null, and then data?.code is null, so the check below counts it as
            // failure.
            val data = HttpClient.post("https://www.cloud-service.example/cleaner-app/cloud/delete2", JsonUtils.toJson(params), BaseRet::class.java)
            // 0 when the server took the delete (code 0), -1 otherwise
            deleteState.postValue(if (data?.code == 0) 0 else -1)
        }
    }
}
