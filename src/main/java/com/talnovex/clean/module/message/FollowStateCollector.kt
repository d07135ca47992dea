/*
 * Relays each follow-message UI state from a collected flow into MsgViewModel.followState.
 */
package com.talnovex.clean.module.message

import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean
import kotlinx.coroutines.flow.FlowCollector

class FollowStateCollector(private val viewModel: MsgViewModel) : FlowCollector<BaseViewModel.UiState<List<FollowMsgBean>>> {

    override suspend fun emit(value: BaseViewModel.UiState<List<FollowMsgBean>>) {
        // Like the other collectors it posts, so observers may see only the last of rapid states.
        viewModel.followState.postValue(value)
    }
}
