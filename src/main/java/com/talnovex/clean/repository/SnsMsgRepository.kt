/*
 * Message lists with a local fallback. Each public method gives kept its endpoint kind, its Gson
 * type and two lambdas over the matching Room DAO. kept runs the request through
 * DynamicRepository.call. On success it replaces the table in a transaction, then emits what the
 * table holds. On failure it falls back to the stored rows. LOADING passes straight through.
 */
package com.talnovex.clean.repository

import com.google.gson.reflect.TypeToken
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.DynamicRepository.Companion.SNS
import com.talnovex.clean.repository.DynamicRepository.Companion.call
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.remote.bean.sns.CommentMsgBean
import com.talnovex.clean.repository.remote.bean.sns.DynamicMsgBean
import com.talnovex.clean.repository.remote.bean.sns.FollowMsgBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.lang.reflect.Type

/**
 * The message centre of a feed user: comments and replies to them, likes of their posts, new
 * followers, from the sns endpoints of the backend. What arrives replaces the messages kept in the
 * Room message tables, and the screen gets the kept rows; without an answer it gets the rows kept
 * last time (or the failure when there are none).
 */
class SnsMsgRepository {

    /**
     * Looked up through DpDatabase.getDatabase with the application context on every access, not
     * held in a field.
     */
    private val db get() = DpDatabase.getDatabase(MyApplication.getContext())

    fun commentMessages(uid: Int): Flow<UiState<List<CommentMsgBean>>> =
        kept("comment", uid, object : TypeToken<List<CommentMsgBean>>() {}.type,
            { db.getCommentMsgDao().deleteAll(); db.getCommentMsgDao().insertAll(it) }, { db.getCommentMsgDao().getAll() })

    fun dynamicMessages(uid: Int): Flow<UiState<List<DynamicMsgBean>>> =
        kept("dynamic", uid, object : TypeToken<List<DynamicMsgBean>>() {}.type,
            { db.getDynamicMsgDao().deleteAll(); db.getDynamicMsgDao().insertAll(it) }, { db.getDynamicMsgDao().getAll() })

    fun followMessages(uid: Int): Flow<UiState<List<FollowMsgBean>>> =
        kept("follow", uid, object : TypeToken<List<FollowMsgBean>>() {}.type,
            { db.getFollowMsgDao().deleteAll(); db.getFollowMsgDao().insertAll(it) }, { db.getFollowMsgDao().getAll() })

    /**
     * T is erased at runtime, so type must describe List<T> for Gson to build the right beans.
     */
    private fun <T> kept(kind: String, uid: Int, type: Type, save: (List<T>) -> Unit, load: () -> List<T>): Flow<UiState<List<T>>> = flow {
        call<List<T>>(SNS + "msg/$kind/$uid", null, type).collect { state ->
            when (state.state) {
                ApiState.SUCCESS -> {
                    // deleteAll and insertAll run in one transaction, so a reader never sees the
                    // table empty between them. A null result clears the table.
                    db.runInTransaction { save(state.result ?: emptyList()) }
                    // Emits the stored rows, not the parsed list, so what is shown matches what a
                    // later offline load returns.
                    emit(UiState(ApiState.SUCCESS, load()))
                }
                ApiState.FAIL -> {
                    val rows = load()
                    // Stored rows take priority over an error. FAIL reaches the screen only when
                    // nothing is stored, for example on first use without network.
                    emit(if (rows.isEmpty()) state else UiState(ApiState.SUCCESS, rows))
                }
                else -> emit(state)
            }
        }
    }.flowOn(Dispatchers.IO)
}
