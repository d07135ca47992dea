package com.talnovex.clean.utils

import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.config.Config
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's one WeChat API handle, registered with the app id on first use.
 */
object WeChatApi {
    /** Price of the custom clean (VIP) order, in fen. */
    private const val PAY_AMOUNT = 800

    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(MyApplication.getContext(), Config.APP_ID, false).apply {
            registerApp(Config.APP_ID)
        }
    }

    @JvmStatic
    fun wxApi(): IWXAPI = api

    @JvmStatic
    fun payAmount(): Int = PAY_AMOUNT
}
