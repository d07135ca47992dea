/*
 * Generic envelope of code, message and data; code 0 counts as success.
 */
package com.talnovex.clean.repository.remote.bean

data class WrapperRet<T>(
    val code: Int,
    val msg: String,
    val data:T
)
