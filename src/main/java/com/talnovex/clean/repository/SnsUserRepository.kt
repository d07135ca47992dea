/*
 * Social-user calls. getSnsUser reads its own typed envelope, SnsUserRet, through HttpClient and
 * skips the request for non-positive ids. The follow calls and both follow lists go through
 * DynamicRepository.call with viewer() as the acting user. getUser and setFollow are plain aliases
 * of getSnsUser and changeFollow. The two lists differ only in the segment after follow/list: 1
 * for whom upId follows, 2 for who follows upId. Both page by offset and size.
 */
package com.talnovex.clean.repository

import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.google.gson.reflect.TypeToken
import com.talnovex.clean.repository.DynamicRepository.Companion.SNS
import com.talnovex.clean.repository.DynamicRepository.Companion.call
import com.talnovex.clean.repository.DynamicRepository.Companion.viewer
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.repository.remote.bean.user.FollowState
import com.talnovex.clean.utils.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The social users of the feed: reads a user's profile from the sns endpoints of the backend;
 * follows, unfollows and the following / follower lists of the signed-in user (pref sns_user_id).
 */
class SnsUserRepository {

    /** The answer of sns/user/{id}: code 0 and the user, or a message. */
    class SnsUserRet(var code: Int = -1, var msg: String? = null, var data: SnsUser? = null)

    /** Emits LOADING, then the user on success or the failure message. */
    fun getSnsUser(id: Int): Flow<UiState<SnsUser>> = flow {
        /**
         * LOADING goes out before the id check, so even id 0 shows a brief loading state before
         * FAIL.
         */
        emit(UiState<SnsUser>(ApiState.LOADING))
        // A missing or unknown user (id <= 0 when nobody signed in to the feed) is a failure.
        val ret = if (id > 0) HttpClient.get("https://www.sns.example/cleaner-app/sns/user/$id", SnsUserRet::class.java) else null
        val user = ret?.data
        /**
         * Requires code 0 and a user. Code 0 without data is reported as FAIL with the server
         * message or the fixed text.
         */
        if (ret?.code == 0 && user != null) {
            emit(UiState(ApiState.SUCCESS, user))
        } else {
            emit(UiState<SnsUser>(ApiState.FAIL, null, ret?.msg ?: "no sns user"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The same flow as getSnsUser under another name.
     */
    fun getUser(id: Int): Flow<UiState<SnsUser>> = getSnsUser(id)

    /** status 1 follow, 0 unfollow; data = the follow state now (AttentionState). */
    fun changeFollow(id: Int, status: Int): Flow<UiState<FollowState>> =
        call(SNS + "follow", mapOf("snsUserId" to viewer(), "upId" to id, "status" to status), FollowState::class.java)

    fun setFollow(id: Int, status: Int): Flow<UiState<FollowState>> = changeFollow(id, status)

    /** The signed-in user's follow state towards [id] (AttentionState). */
    fun getFollowCount(id: Int): Flow<UiState<Int>> =
        call(SNS + "follow/state/${viewer()}/$id", null, Int::class.javaObjectType)

    /**
     * The reflected List<SnsUser> type for Gson, shared by both follow lists.
     */
    private val usersType = object : TypeToken<List<SnsUser>>() {}.type

    /** Whom [upId] follows, from [offset]. */
    fun fetchUsers(upId: Int, offset: Int, size: Int): Flow<UiState<List<SnsUser>>> =
        call(SNS + "follow/list/1/${viewer()}/$upId/$offset/$size", null, usersType)

    /** Who follows [upId], from [offset]. */
    fun refreshUsers(upId: Int, offset: Int, size: Int): Flow<UiState<List<SnsUser>>> =
        call(SNS + "follow/list/2/${viewer()}/$upId/$offset/$size", null, usersType)
}
