/*
 * Loads one dynamic post and toggles its like for a comment screen, on top of the comment logic
 * inherited from BaseCommentViewModel. loadDynamic collects the repository flow on an IO coroutine
 * and posts each emitted UiState to dynamicState. toggleLike checks login first, updates the local
 * like flag, then sends the request on a UI coroutine.
 */
package com.talnovex.clean.module.comment.vm

import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.repository.CommentRepository
import com.talnovex.clean.repository.DynamicRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.PreferenceDelegate
import com.talnovex.clean.utils.ToastUtils

class CommentViewModel(
    private val snsDynamicRepository: DynamicRepository = DynamicRepository(),
    commentRepository: CommentRepository = CommentRepository()
) : BaseCommentViewModel(commentRepository) {

    private val _drawable = MutableLiveData<Drawable>()
    val drawable: LiveData<Drawable> get() = _drawable

    private val _dynamicState = MutableLiveData<BaseViewModel.UiState<DynamicBean?>>()
    val dynamicState: LiveData<BaseViewModel.UiState<DynamicBean?>> get() = _dynamicState

    /**
     * postValue is needed because collection runs off the main thread; each emitted state replaces
     * the previous one.
     */
    fun loadDynamic(dynamicId: Int) {
        launchOnIO {
            snsDynamicRepository.getDynamic(dynamicId).collect{
                _dynamicState.postValue(it)
            }
        }
    }

    fun toggleLike(dynamicData: DynamicBean, likeType: Int) {
        // The value comes from stored preferences, falling back to -1 when none is saved.
        val snsUserId by PreferenceDelegate("sns_user_id", -1)
        if (!LoginUtils.isLogin()) {
            ToastUtils.makeText(MyApplication.instance, "请先登录").show()
            return
        }
        launchOnUI {
            try {
                // likeType 1 gives 1 and any other value gives 0; the flag is set before the
                // request, so it keeps its new value even when the request throws.
                dynamicData.isLike = (if (likeType==1) 1 else 0)
                // The emitted states are not used; collecting only runs the request.
                snsDynamicRepository.like(snsUserId, dynamicData.snsUserId, dynamicData.dynamicId, likeType).collectLatest { }
            } catch (e: Exception) {
                Toast.makeText(MyApplication.instance, "动态数据异常!", Toast.LENGTH_SHORT).show()
                Logger.e("DynamicTextViewHolder", "skip to user home fail ", e)
            }
        }
    }

    companion object
}
