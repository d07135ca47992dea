package com.talnovex.clean.repository.remote.bean.user

import com.talnovex.clean.repository.remote.bean.BaseRet2

/**
 * 兑换积分结果
 */
data class ExchangeIntegralRet(
    val data: Boolean
) : BaseRet2()
