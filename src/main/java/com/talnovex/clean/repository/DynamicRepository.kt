/*
 * Talks to the feed endpoints. The companion's call is the shared request path, also used by the
 * comment, message and user repositories. It sends a GET when there is no body and a POST with
 * JSON otherwise, then parses the envelope's data with Gson into the requested type. The list,
 * single-post, like and delete methods only build URLs or bodies for call. uploadDynamic runs its
 * own chain: uploads, publish, then a read-back of the new post. It emits LOADING once and then a
 * single result.
 */
package com.talnovex.clean.repository

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.MultipartUploadHelper
import com.talnovex.clean.utils.PreferenceDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.File

/**
 * The posts of the Moments feed on the sns endpoints of the backend: lists, one post, like,
 * delete. Each call emits LOADING, then SUCCESS with the data or FAIL with the message.
 */
class DynamicRepository {

    companion object {
        const val SNS = "https://www.sns.example/cleaner-app/sns/"

        /** The signed-in feed user (pref sns_user_id), -1 when none. */
        fun viewer(): Int {
            // A delegated local property read on each call, so the next request sees a sign-in or
            // sign-out. -1 is the default when the preference is missing.
            val snsUserId by PreferenceDelegate("sns_user_id", -1)
            return snsUserId
        }

        /** GET or POST (with [body]) and the answer's data read as [type]; the envelope's msg on failure. */
        fun <T> call(url: String, body: Map<String, Any?>?, type: java.lang.reflect.Type): Flow<UiState<T>> = flow {
            emit(UiState<T>(ApiState.LOADING))
            // Only a null body selects GET. An empty map would still POST.
            val ret = if (body == null) HttpClient.get(url, JSONObject::class.java)
            else HttpClient.post(url, JsonUtils.toJson(body), JSONObject::class.java)
            if (ret != null && ret.getIntValue("code") == 0) {
                // data is taken as a JSON string and parsed against type. This lets one path serve
                // lists through TypeToken and boxed scalars such as Int::class.javaObjectType.
                emit(UiState(ApiState.SUCCESS, Gson().fromJson<T>(ret.getString("data"), type)))
            } else {
                // Both a null ret and an envelope with a code other than 0 end here. The server's
                // msg is preferred over the fixed text.
                emit(UiState<T>(ApiState.FAIL, null, ret?.getString("msg") ?: "网络异常"))
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Created once per repository. Gson needs this reflected type to build List<DynamicBean>
     * instead of raw maps.
     */
    private val listType = object : TypeToken<List<DynamicBean>>() {}.type

    /** Posts newest first from [offset]; by the user [lastId] when > 0; of post type [type] when >= 0 (0 = videos). */
    fun getDynamicList(lastId: Int, type: Int, offset: Int, size: Int): Flow<UiState<List<DynamicBean>>> =
        call(SNS + "dynamic/list/${viewer()}/$lastId/$type/$offset/$size", null, listType)

    /** The posts the signed-in user likes. */
    fun getLikedList(offset: Int, size: Int): Flow<UiState<List<DynamicBean>>> =
        call(SNS + "dynamic/liked/${viewer()}/$offset/$size", null, listType)

    fun getDynamic(id: Int): Flow<UiState<DynamicBean?>> =
        call(SNS + "dynamic/${viewer()}/$id", null, DynamicBean::class.java)

    /** likeType: LikeState.LIKE or UNLIKE; data = the like state now. */
    fun like(snsUserId: Int, upId: Int, dynamicId: Int, likeType: Int): Flow<UiState<Int>> =
        call(SNS + "dynamic/like", mapOf("snsUserId" to snsUserId, "upId" to upId, "dynamicId" to dynamicId, "likeType" to likeType), Int::class.javaObjectType)

    /**
     * snsUserId is the caller's value here, not viewer(). data is the server's boolean answer.
     */
    fun deleteDynamic(snsUserId: Int, dynamicId: Int): Flow<UiState<Boolean>> =
        call(SNS + "dynamic/delete", mapOf("snsUserId" to snsUserId, "dynamicId" to dynamicId), Boolean::class.javaObjectType)

    /**
     * Publishes a post of [type] (0 video, 1 images, 2 text): the pictures [pics] or the video
     * [video] are stored through COS in the sns bucket first, then the post goes to
     * dynamic/publish; data = the new post as the feed shows it, with its files.
     */
    fun uploadDynamic(content: String, type: Int, pics: List<String>?, video: String?, address: String): Flow<UiState<DynamicBean>> = flow {
        emit(UiState<DynamicBean>(ApiState.LOADING))
        // Only types 0 and 1 upload anything. Type 0 with a null video, and type 2, publish with
        // an empty file list.
        val media = when (type) {
            0 -> listOfNotNull(video)
            1 -> pics.orEmpty()
            else -> emptyList()
        }
        val files = ArrayList<Map<String, Any?>>()
        for (path in media) {
            // The object key joins viewer(), the current time in milliseconds and the file name,
            // for example dynamic/7/<millis>_a.jpg.
            val key = "dynamic/${viewer()}/${System.currentTimeMillis()}_${File(path).name}"
            // Uploads run one after another. The first without a result stops the flow with FAIL,
            // and no post is published.
            if (MultipartUploadHelper().start("sns", path, key, null).cosXmlResult == null) {
                emit(UiState<DynamicBean>(ApiState.FAIL, null, "上传失败"))
                return@flow
            }
            // thumb reuses the file's own key. videoSize is the local file length in bytes as a
            // string for videos, and null for pictures.
            files.add(mapOf("type" to type, "uploadState" to 1, "cloudPath" to key, "thumb" to key,
                "videoSize" to if (type == 0) File(path).length().toString() else null))
        }
        val body = mapOf("snsUserId" to viewer(), "type" to type, "content" to content, "address" to address, "snsFileList" to files)
        val ret = HttpClient.post(SNS + "dynamic/publish", JsonUtils.toJson(body), JSONObject::class.java)
        // A failed publish ends the flow here, after the uploads have already been stored.
        if (ret == null || ret.getIntValue("code") != 0) {
            emit(UiState<DynamicBean>(ApiState.FAIL, null, ret?.getString("msg") ?: "网络异常"))
            return@flow
        }
        // Publish returns the new post's id in data. That id is used to read back the full post
        // for the feed.
        val post = HttpClient.get(SNS + "dynamic/${viewer()}/${ret.getIntValue("data")}", JSONObject::class.java)
        if (post != null && post.getIntValue("code") == 0) {
            emit(UiState(ApiState.SUCCESS, Gson().fromJson(post.getString("data"), DynamicBean::class.java)))
        } else {
            emit(UiState<DynamicBean>(ApiState.FAIL, null, post?.getString("msg") ?: "网络异常"))
        }
    }.flowOn(Dispatchers.IO)
}
