/*
 * Uploads a dynamic through the repository's flow and collects each emitted state off the main
 * thread. A state that holds a result first stores a local upload record and the returned file
 * entries, then every state is published to observers through uiState.
 */
package com.talnovex.clean.module.upload.mv

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.repository.local.upload.UploadDynamic as UploadRecord
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.repository.DynamicRepository

class UploadViewModel(private val dynamicRepository: DynamicRepository = DynamicRepository()): BaseViewModel() {
    private val mutableUiState = MutableLiveData<UiState<DynamicBean>>()
    val uiState: LiveData<UiState<DynamicBean>>
        get() = mutableUiState

    fun uploadDynamic(context: Context, content: String, type: Int, pics: List<String>?, topic: String?) {
        launchOnIO {
            dynamicRepository.uploadDynamic(
                    content, type, pics, topic, ""
            ).collect { uiState ->
                val result = uiState.result
                // States without a result write nothing to the database but are still posted
                // below.
                if (result != null) {
                    //保存发布记录
                    val uploadRecord = UploadRecord(result.dynamicId.toLong(), System.currentTimeMillis())
                    DpDatabase.getInstance(context).getSeventhDao().insert(uploadRecord)
                    result.snsFileList?.forEach {
                        DpDatabase.getInstance(context).getSixthDao().insert(it)
                    }
                }
                // The code uses postValue because collection runs off the main thread, and
                // LiveData delivers only the latest value if several are posted before the main
                // thread handles them.
                mutableUiState.postValue(uiState)
            }
        }
    }

    companion object
}
