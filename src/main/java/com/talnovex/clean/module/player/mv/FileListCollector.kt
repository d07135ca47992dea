/*
 * Forwards each UiState from the cloud file flow to fileListState, rebuilding it with only the
 * result or only the error.
 */
package com.talnovex.clean.module.player.mv

import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import kotlinx.coroutines.flow.FlowCollector

// 封装文件列表结果收集逻辑
class FileListCollector(
    private val fileListState: MutableLiveData<BaseViewModel.UiState<ArrayList<CloudFileBean>>>
) : FlowCollector<BaseViewModel.UiState<ArrayList<CloudFileBean>>> {

    override suspend fun emit(value: BaseViewModel.UiState<ArrayList<CloudFileBean>>) {
        value.result?.let { result ->
            fileListState.postValue(BaseViewModel.UiState(value.state, result))
        }
        // When both are set, two states are posted in turn, and postValue may drop the first if
        // both arrive before the main thread runs. A state with neither is never posted.
        value.error?.let { error ->
            fileListState.postValue(BaseViewModel.UiState(value.state, error = error))
        }
    }
}
