/*
 * Shared reply fields. Before parsing, code is 0 and msg is null, so a reply lacking code counts
 * as success.
 */
package com.talnovex.clean.repository.remote.bean

/**
 * Code and message of a server reply whose typed data field is declared by the subclass
 * (BooleanRet, ExchangeIntegralRet, IntegralProductRet); code 0 means success.
 */
open class BaseRet2 {
    var code: Int = 0
    var msg: String? = null
}
