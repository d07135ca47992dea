package com.talnovex.clean.repository.remote.bean.user

import com.talnovex.clean.repository.remote.bean.BaseRet2

import java.util.ArrayList

/**
 * 积分兑换产品信息
 */
data class IntegralProductRet(
    val data:ArrayList<Product>
): BaseRet2()
