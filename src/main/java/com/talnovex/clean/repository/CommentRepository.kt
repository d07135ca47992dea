/*
 * Comment calls for one post, all built on DynamicRepository.call, which emits LOADING and then
 * SUCCESS or FAIL. The acting user is viewer(), read from preferences at call time. Listing is a
 * GET; the other calls POST a JSON body. In sendComment, a null replied sends parentId and
 * repliedSnsUserId as 0.
 */
package com.talnovex.clean.repository

import com.google.gson.reflect.TypeToken
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.DynamicRepository.Companion.SNS
import com.talnovex.clean.repository.DynamicRepository.Companion.call
import com.talnovex.clean.repository.DynamicRepository.Companion.viewer
import com.talnovex.clean.repository.remote.bean.sns.CommentBean
import kotlinx.coroutines.flow.Flow

/** The comments of a post on the sns endpoints of the backend. */
class CommentRepository {

    /** A page of [size] comments from [offset], each followed by its replies (parentId = the comment). */
    fun loadComments(dynamicId: Int, offset: Int, size: Int): Flow<UiState<List<CommentBean>>> =
        call(SNS + "comment/list/${viewer()}/$dynamicId/$offset/$size", null, object : TypeToken<List<CommentBean>>() {}.type)

    /** A comment on the post, or a reply to [replied] (null for a comment). */
    fun sendComment(upId: Int, dynamicId: Int, replied: CommentBean?, text: String): Flow<UiState<CommentBean>> =
        call(SNS + "comment/send", mapOf("snsUserId" to viewer(), "upId" to upId, "dynamicId" to dynamicId,
            "parentId" to (replied?.id ?: 0), "repliedSnsUserId" to (replied?.snsUserId ?: 0), "content" to text), CommentBean::class.java)

    /**
     * Deletes as viewer(). data is the server's boolean, read as java.lang.Boolean so Gson can
     * fill a boxed value.
     */
    fun deleteComment(commentId: Int): Flow<UiState<Boolean>> =
        call(SNS + "comment/delete", mapOf("snsUserId" to viewer(), "commentId" to commentId), Boolean::class.javaObjectType)

    /** data = the comment's like count now. */
    fun likeComment(commentId: Int, likeType: Int): Flow<UiState<Int>> =
        call(SNS + "comment/like", mapOf("snsUserId" to viewer(), "commentId" to commentId, "likeType" to likeType), Int::class.javaObjectType)
}
