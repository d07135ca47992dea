/*
 * Sends a user's new nickname to the server and reports the outcome to observers through
 * saveLiveData as UiState values. saveUserInfo does its work inside launchOnIO. It first posts
 * UiState(true), then posts exactly one result: the nickname on code 0, the server's msg on any
 * other code, or "unknown" when no result comes back.
 */
package com.talnovex.clean.module.setting.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.talnovex.clean.module.setting.bean.BaseRet
import com.talnovex.clean.utils.RsaNetworkUtils
import com.talnovex.clean.module.base.BaseViewModel

class EditViewModel : BaseViewModel() {

    /**
     * Only this class writes to the mutable holder; observers get the read-only saveLiveData.
     */
    private val _saveLiveData = MutableLiveData<UiState<String>>()
    val saveLiveData: LiveData<UiState<String>>
        get() = _saveLiveData

    fun saveUserInfo(nickname: String, userId: Int) {
        launchOnIO {
            val map = hashMapOf<String, Any>().apply {
                this["userId"] = userId
                this["nickname"] = nickname
            }
            _saveLiveData.postValue(UiState(true))
            val ret = RsaNetworkUtils.rsaPostSyn(
                "https://www.app-server.example/cleaner-app/user/updateNickname",
                JSON.toJSONString(map),
                BaseRet::class.java
            )
            // A null ret covers every case where rsaPostSyn produced no parsed BaseRet.
            if (ret != null) {
                if (ret.code == 0) {
                    _saveLiveData.postValue(UiState(data = nickname))
                } else {
                    _saveLiveData.postValue(UiState(errMsg = ret.msg))
                }
            } else {
                _saveLiveData.postValue(UiState(errMsg = "unknown"))
            }
        }
    }
}
