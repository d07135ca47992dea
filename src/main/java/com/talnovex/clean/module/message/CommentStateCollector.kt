/*
 * Relays each comment-message UI state from a collected flow into MsgViewModel.commentState.
 */
package com.talnovex.clean.module.message

import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean
import kotlinx.coroutines.flow.FlowCollector

class CommentStateCollector(private val viewModel: MsgViewModel) : FlowCollector<BaseViewModel.UiState<List<CommentMsgBean>>> {

    override suspend fun emit(value: BaseViewModel.UiState<List<CommentMsgBean>>) {
        // postValue can be called off the main thread, and rapid successive states may collapse to
        // the latest.
        viewModel.commentState.postValue(value)
    }
}
