/*
 * Loads pages of posts and sends likes and deletes for a post list. Results are published through
 * LiveData that the list screen observes. Every request runs in launchOnIO and is delivered with
 * postValue, so observers receive it on the main thread. The positions passed in come back
 * unchanged in likeChanged and dynamicRemoved, so the screen can update that one row.
 */
package com.talnovex.clean.module.widgets.dynamic.vm

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.DynamicRepository
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.UserUtils
import kotlinx.coroutines.flow.flowOf

/**
 * The post lists of DynamicFragment: dynamic_type -1 the posts of user_id, -2 the signed-in user's
 * likes, any other type the whole feed; 20 a page from an offset.
 */
class DynamicViewModel(private val repository: DynamicRepository = DynamicRepository()) : BaseViewModel() {

    /** first: a page from offset 0 (replaces the list). */
    val dynamicList = MutableLiveData<Pair<Boolean, UiState<List<DynamicBean>>>>()
    /** position to the new like value. */
    val likeChanged: LiveData<Pair<Int, Int>> = MutableLiveData()
    val dynamicRemoved: LiveData<Int> = MutableLiveData()

    fun loadDynamics(dynamicType: Int, userId: Int, offset: Int) {
        // Used when the requested list cannot exist, either because there is no user id or because
        // the user is signed out for likes. It gives an empty SUCCESS page, so the screen stops
        // loading instead of waiting.
        val none = flowOf(UiState<List<DynamicBean>>(ApiState.SUCCESS, emptyList()))
        launchOnIO {
            // Every emitted state, LOADING included, is posted with first = offset == 0. For
            // example, offset 40 gives false, so the screen appends instead of replacing.
            when (dynamicType) {
                -1 -> if (userId > 0) repository.getDynamicList(userId, -1, offset, 20) else none
                -2 -> if (UserUtils.isLogin()) repository.getLikedList(offset, 20) else none
                else -> repository.getDynamicList(-1, -1, offset, 20)
            }.collect { dynamicList.postValue((offset == 0) to it) }
        }
    }

    /** Signed out: the sign-in is offered instead. */
    fun likeDynamic(context: Context, bean: DynamicBean, like: Int, position: Int) {
        // The toast appears only when the context is not a BaseActivity; otherwise the login
        // screen is opened.
        if (!UserUtils.isLogin()) {
            (context as? BaseActivity)?.toLogin() ?: ToastUtils.makeText(context, "请先登录").show()
            return
        }
        launchOnIO {
            repository.like(DynamicRepository.viewer(), bean.snsUserId, bean.dynamicId, like).collect {
                if (it.state == ApiState.SUCCESS) {
                    // The bean's count changes in place only on SUCCESS: +1 when like is 1, -1 for
                    // any other value. The row then shows the new count when likeChanged fires.
                    bean.likeCount += if (like == 1) 1 else -1
                    (likeChanged as MutableLiveData).postValue(position to like)
                } else if (it.state == ApiState.FAIL) {
                    // The toast is switched to the UI dispatcher because this collector runs on
                    // IO.
                    launchOnUI { ToastUtils.makeText(context, it.error ?: "点赞失败").show() }
                }
            }
        }
    }

    fun deleteDynamic(snsUserId: Int, dynamicId: Int, position: Int) {
        launchOnIO {
            repository.deleteDynamic(snsUserId, dynamicId).collect {
                // Only success is posted. On failure the screen hears nothing and keeps the row.
                if (it.state == ApiState.SUCCESS) {
                    (dynamicRemoved as MutableLiveData).postValue(position)
                }
            }
        }
    }
}
