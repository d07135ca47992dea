/*
 * Loads three kinds of social messages for the locally stored user and exposes each one as
 * LiveData. Each load method collects a repository flow with a collector that posts every state
 * into the matching internal MutableLiveData, which observers read through the getters.
 */
package com.talnovex.clean.module.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean
import com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean
import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean
import com.talnovex.clean.utils.PreferenceDelegate
import com.talnovex.clean.repository.SnsMsgRepository

class MsgViewModel(private val snsMsgRepository: SnsMsgRepository = SnsMsgRepository()) : BaseViewModel() {

    /**
     * The delegate is read on every access, so each load uses the id stored at that moment, and -1
     * is its default argument.
     */
    private val snsLocalUserId: Int by PreferenceDelegate("sns_user_id", -1)

    internal val commentState = MutableLiveData<UiState<List<CommentMsgBean>>>()
    internal val dynamicState = MutableLiveData<UiState<List<DynamicMsgBean>>>()
    internal val followState = MutableLiveData<UiState<List<FollowMsgBean>>>()

    fun loadComments() {
        launchOnIO {
            // collect suspends this coroutine until the flow completes, and each call starts
            // another collection that posts to the same LiveData.
            snsMsgRepository.commentMessages(snsLocalUserId).collect(CommentStateCollector(this@MsgViewModel))
        }
    }
    fun getCommentState() : LiveData<UiState<List<CommentMsgBean>>> = commentState

    fun loadDynamics() {
        launchOnIO {
            snsMsgRepository.dynamicMessages(snsLocalUserId).collect(DynamicStateCollector(this@MsgViewModel))
        }
    }
    fun getDynamicState() : LiveData<UiState<List<DynamicMsgBean>>> = dynamicState

    fun loadFollows() {
        launchOnIO {
            snsMsgRepository.followMessages(snsLocalUserId).collect(FollowStateCollector(this@MsgViewModel))
        }
    }
    fun getFollowState() : LiveData<UiState<List<FollowMsgBean>>> = followState
}
