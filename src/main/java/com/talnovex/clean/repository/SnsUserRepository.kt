package com.talnovex.clean.repository

import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.utils.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The social users of the feed: reads a user's profile from the sns endpoints of the backend.
 */
class SnsUserRepository {

    /** The answer of sns/user/{id}: code 0 and the user, or a message. */
    class SnsUserRet(var code: Int = -1, var msg: String? = null, var data: SnsUser? = null)

    /** Emits LOADING, then the user on success or the failure message. */
    fun getSnsUser(id: Int): Flow<UiState<SnsUser>> = flow {
        emit(UiState<SnsUser>(ApiState.LOADING))
        // A missing or unknown user (id <= 0 when nobody signed in to the feed) is a failure.
        val ret = if (id > 0) HttpClient.get("https://www.sns.example/cleaner-app/sns/user/$id", SnsUserRet::class.java) else null
        val user = ret?.data
        if (ret?.code == 0 && user != null) {
            emit(UiState(ApiState.SUCCESS, user))
        } else {
            emit(UiState<SnsUser>(ApiState.FAIL, null, ret?.msg ?: "no sns user"))
        }
    }.flowOn(Dispatchers.IO)
}
