/*
 * Loads the list of redeemable point products, redeems one, and logs in to the cloud to fetch user
 * info, each request running inside launchOnIO. Each request identifies the user by the "user_id"
 * preference, which falls back to 0, and the open id read from the app_setting database. Results
 * go into private MutableLiveData fields through postValue, and the UI observes them through the
 * LiveData getters.
 */
package com.talnovex.clean.module.integral.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.remote.bean.user.ExchangeIntegralRet
import com.talnovex.clean.repository.remote.bean.user.IntegralProductRet
import com.talnovex.clean.repository.remote.bean.user.Product
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import com.talnovex.clean.utils.HttpClient

class ExchangeViewModel : BaseViewModel() {

    /**
     * 积分产品
     */
    private val integralProducts = MutableLiveData<IntegralProductRet>()

    /**
     * 兑换结果
     */
    private val exchangeResult = MutableLiveData<ExchangeIntegralRet>()

    /**
     * 用户信息
     */
    private val userInfo = MutableLiveData<CloudUserRet>()

    /**
     * 兑换产品
     */
    fun exchangeProduct(product: Product) {
        // The request body is built from three things: the stored user id, the open id looked up
        // under key "open_id", and the id of the chosen product.
        launchOnIO {
            val userId = SharedPrefs[MyApplication.getContext(), "user_id", 0]
            val openId = DatabaseHelper.getInstance().querySingleValue(
                "app_setting.db",
                "select value from app_setting where key = ?",
                arrayOf("open_id")
            )
            val reqBody = HashMap<String, Any>()
            reqBody["userId"] = userId
            reqBody["openId"] = openId
            reqBody["productId"] = product.id

            val ret = HttpClient.postRequest(
                "https://api.service.example/cleaner-app/user/exchangeIntegral",
                JsonUtils.toJson(reqBody),
                ExchangeIntegralRet::class.java
            )
            // The result is posted without the null check that cloudLogin applies, so observers of
            // getExchangeResult receive the call's return value as is.
            exchangeResult.postValue(ret)
        }
    }

    /**
     * Only read-only LiveData is exposed, so only this class can change the value.
     */
    fun getExchangeResult(): LiveData<ExchangeIntegralRet> {
        return exchangeResult
    }

    /**
     * 获取积分产品
     */
    fun loadIntegralProducts() {
        launchOnIO {
            val userId = SharedPrefs[MyApplication.getContext(), "user_id", 0]
            val ret = HttpClient.get(
                "https://api.service.example/cleaner-app/user/getIntegralProduct/" + userId,
                IntegralProductRet::class.java
            )
            // userType 大于 0 时移除 id 为 1 的产品
            val userType = SharedPrefs[MyApplication.getContext(), "userType", 0]
            // The list is filtered before posting, so observers never see product id 1 when
            // userType is above 0. For example, userType 2 with ids [1, 3] posts [3]. Removal goes
            // through the iterator because removing during a for-each loop would throw
            // ConcurrentModificationException.
            if (userType > 0 && ret != null) {
                val iterator = ret.data.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == 1) {
                        iterator.remove()
                    }
                }
            }
            integralProducts.postValue(ret)
        }
    }

    fun getIntegralProducts(): LiveData<IntegralProductRet> {
        return integralProducts
    }

    fun getUserInfo(): LiveData<CloudUserRet> {
        return userInfo
    }

    /**
     * 云端登录并获取用户信息
     */
    fun cloudLogin() {
        launchOnIO {
            val openId = DatabaseHelper.getInstance().querySingleValue(
                "app_setting.db",
                "select value from app_setting where key = ?",
                arrayOf("open_id")
            )
            val userId = SharedPrefs[MyApplication.getContext(), "user_id", 0]
            val reqBody = HashMap<String, Any>()
            reqBody["userId"] = userId
            reqBody["openId"] = openId
            val ret = HttpClient.post(
                "https://api.service.example/cleaner-app/user/cloudLogin",
                JsonUtils.toJson(reqBody),
                CloudUserRet::class.java
            )
            // Only a response that carries data updates userInfo. On failure the previous value
            // stays and observers are not called.
            if (ret != null && ret.data != null) {
                userInfo.postValue(ret)
            }
        }
    }
}
