/*
 * Three integer constants, 0 to 2, naming loading, success and failure states.
 */
package com.talnovex.clean.module.base

object ApiState {
    const val LOADING = 0
    const val SUCCESS = 1
    const val FAIL = 2
}
