/*
 * Relays each dynamic-message UI state from a collected flow into MsgViewModel.dynamicState.
 */
package com.talnovex.clean.module.message

import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean
import kotlinx.coroutines.flow.FlowCollector

class DynamicStateCollector(private val viewModel: MsgViewModel) : FlowCollector<BaseViewModel.UiState<List<DynamicMsgBean>>> {

    override suspend fun emit(value: BaseViewModel.UiState<List<DynamicMsgBean>>) {
        // Posting allows a non-main-thread caller, so observers may see only the last of quickly
        // repeated states.
        viewModel.dynamicState.postValue(value)
    }
}
