/*
 * Declares its own code, integer data and message fields instead of extending BaseRet2.
 */
package com.talnovex.clean.repository.remote.bean.user

data class ReceiveIntegralRet(
    val code: Int,
    val data: Int,
    val msg: String
)
