/*
 * Holds two user states: a cloud user fetched with a JSON request built from a stored open id and
 * user id, and an sns user streamed from SnsUserRepository. Each load method runs in a coroutine
 * started by a BaseViewModel helper and posts into a private MutableLiveData that is exposed
 * read-only.
 */
package com.talnovex.clean.module.main.my

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.repository.SnsUserRepository
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.utils.JsonUtils
import kotlinx.coroutines.flow.collect
import com.talnovex.clean.utils.HttpClient
import com.talnovex.clean.utils.PreferenceDelegate as PreferenceItem
import com.talnovex.clean.utils.SPUtils as SharedPrefs

class MyViewModel(private val snsUserRepository: SnsUserRepository = SnsUserRepository()) : BaseViewModel() {

    private val snsUserState = MutableLiveData<BaseViewModel.UiState<SnsUser>>()
    private val cloudUserState = MutableLiveData<CloudUserRet>()

    fun getCloudUser(): LiveData<CloudUserRet> = cloudUserState

    fun getSnsUser(): LiveData<BaseViewModel.UiState<SnsUser>> = snsUserState

    /**
     * 向服务器获取云端用户信息，在 io 线程执行
     */
    fun loadCloudUser() {
        launchOnIO {
            val openId = DatabaseHelper.getInstance().queryString(
                "app_setting.db",
                "select value from app_setting where key = ?",
                arrayOf("open_id")
            )
            // 0 is passed as the default for a missing user_id, and the request is sent either
            // way.
            val userId = SharedPrefs.get(MyApplication.getContext(), "user_id", 0)
            val params = hashMapOf(
                "userId" to userId,
                "openId" to openId
            )
            val cloudUserInfo = HttpClient.request(
                "https://www.app.example/cleaner-app/user/cloudLogin",
                JsonUtils.toJson(params),
                CloudUserRet::class.java
            )

            // A null response, or one without data, leaves cloudUserState unchanged, so observers
            // get no call when the request fails.
            if (cloudUserInfo?.data != null) {
                cloudUserState.postValue(cloudUserInfo)
            }
        }
    }

    /**
     * 按偏好设置中保存的 sns 用户 id 收集用户状态
     */
    fun loadSnsUserId() {
        // -1 is the default given to the preference delegate, and the value is passed to
        // getSnsUser as it is.
        val snsUserId by PreferenceItem("sns_user_id", -1)
        launchOnUI {
            // Each UiState the flow emits is posted as it arrives, and collection stops only when
            // the flow completes or the coroutine is cancelled.
            snsUserRepository.getSnsUser(snsUserId).collect {
                snsUserState.postValue(it)
            }
        }
    }
}
