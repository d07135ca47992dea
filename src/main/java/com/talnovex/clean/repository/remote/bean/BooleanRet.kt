/*
 * Response carrying one Boolean data value besides BaseRet2's fields.
 */
package com.talnovex.clean.repository.remote.bean

data class BooleanRet(
    val data: Boolean,
) : BaseRet2()
