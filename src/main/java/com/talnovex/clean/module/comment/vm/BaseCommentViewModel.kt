/*
 * Turns CommentRepository flows into LiveData that the comment screen observes. loadComments
 * builds list rows, sendComment builds the row of a new comment, and likeComment edits a row in
 * place before posting it. All work runs through launchOnIO, and results go out with postValue,
 * which delivers them to observers on the main thread. The post id of the last load is kept so
 * that a delete can reload the first page.
 */
package com.talnovex.clean.module.comment.vm

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.CommentRepository
import com.talnovex.clean.repository.DynamicRepository
import com.talnovex.clean.repository.remote.bean.sns.CommentWrap
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.utils.Analytics
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.UserUtils

/**
 * Comments of one post: pages of 20 comments (each followed by its replies), sending a comment or
 * a reply, deleting and liking one, liking the post.
 */
open class BaseCommentViewModel(private val commentRepository: CommentRepository) : BaseViewModel() {

    /** The comments of a page as list rows; second: true for the first page (replaces the list). */
    val commentList: LiveData<Pair<List<CommentWrap>, Boolean>> = MutableLiveData()
    /** The comment just sent (its row), or the failure. */
    val commentResult: LiveData<UiState<CommentWrap?>> = MutableLiveData()
    /** A row whose like changed. */
    val commentUpdate: LiveData<CommentWrap> = MutableLiveData()
    /**
     * Set by each loadComments and used by deleteComment's reload; it is 0 until the first load.
     */
    private var dynamicId = 0

    /** Signed out: offers the sign-in and answers false. */
    fun checkLogin(context: Context): Boolean {
        // If signed in, nothing is shown. Otherwise a BaseActivity opens its sign-in screen, and
        // any other context gets a toast.
        if (UserUtils.isLogin()) {
            return true
        }
        (context as? BaseActivity)?.toLogin() ?: ToastUtils.makeText(context, "请先登录").show()
        return false
    }

    fun loadComments(dynamicId: Int, offset: Int) {
        // Stored before launching, so a delete reloads this post even while its page is still
        // loading.
        this.dynamicId = dynamicId
        launchOnIO {
            // Pages of 20. States whose result is null post nothing, and offset 0 marks the page
            // as a refresh.
            commentRepository.loadComments(dynamicId, offset, 20).collect { state ->
                val comments = state.result ?: return@collect
                val rows = ArrayList<CommentWrap>()
                // Each row with a non-zero parentId is attached to the latest parentId 0 row
                // before it. E.g. A, r1, r2, B, r3 gives r1 and r2 father A and r3 father B, and a
                // reply before any comment has no father.
                var father: CommentWrap? = null
                for (c in comments) {
                    if (c.parentId == 0) {
                        father = CommentWrap(null, c, CommentWrap.FIRST_LEVEL_COMMENT)
                        rows.add(father)
                    } else {
                        rows.add(CommentWrap(father?.comment, c, CommentWrap.SECOND_LEVEL_COMMENT))
                    }
                }
                (commentList as MutableLiveData).postValue(rows to (offset == 0))
            }
        }
    }

    /** [reply]: the row answered, null for a comment on the post. */
    fun sendComment(upId: Int, dynamicId: Int, reply: CommentWrap?, text: String) {
        launchOnIO {
            commentRepository.sendComment(upId, dynamicId, reply?.comment, text).collect { state ->
                val c = state.result
                // A null result posts a null row, and a comment with parentId 0 becomes a
                // first-level row. A reply's father is the answered row's comment when a comment
                // was answered, or that row's father when a reply was answered, so the reply stays
                // in one thread.
                val row = if (c == null) null else if (c.parentId == 0) CommentWrap(null, c, CommentWrap.FIRST_LEVEL_COMMENT)
                else CommentWrap(if (reply?.commentType == CommentWrap.FIRST_LEVEL_COMMENT) reply.comment else reply?.fatherComment,
                    c, CommentWrap.SECOND_LEVEL_COMMENT)
                (commentResult as MutableLiveData).postValue(UiState(state.state, row, state.error))
            }
        }
    }

    /** Deletes the signed-in user's comment, then reloads the first page. */
    fun deleteComment(comment: CommentWrap) {
        // Rows without a comment are ignored.
        val id = comment.comment?.id ?: return
        launchOnIO {
            commentRepository.deleteComment(id).collect {
                if (it.state == ApiState.SUCCESS) {
                    // Only on success, and the reload replaces the whole list with the server's
                    // current first page.
                    loadComments(dynamicId, 0)
                }
            }
        }
    }

    fun likeComment(dynamicId: Int, comment: CommentWrap, status: Int) {
        val bean = comment.comment ?: return
        launchOnIO {
            commentRepository.likeComment(bean.id, status).collect {
                if (it.state == ApiState.SUCCESS) {
                    // Edits the row's comment in place and then posts that same row for
                    // updateComment. The count is the server's, or the old one when the server
                    // sent none.
                    bean.isLike = status
                    bean.likeCount = it.result ?: bean.likeCount
                    (commentUpdate as MutableLiveData).postValue(comment)
                }
            }
        }
    }

    /** The screen has already changed the post's like state and count. */
    fun likeDynamic(bean: DynamicBean, like: Int) {
        launchOnIO {
            // The flow is collected only to run the request; nothing is done with its states.
            DynamicRepository().like(DynamicRepository.viewer(), bean.snsUserId, bean.dynamicId, like).collect { }
        }
    }

    /** A long press on a comment (its copy and delete options are the list's). */
    fun handleLongClick(comment: CommentWrap) {
        // Only records the analytics event; the menu itself is shown by CommentAdapter.
        Analytics.onEvent("comment_long_click")
    }
}
