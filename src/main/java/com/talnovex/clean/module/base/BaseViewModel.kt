package com.talnovex.clean.module.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the screens' view models: runs work in [viewModelScope], so it is cancelled when the
 * view model is cleared, and carries the [UiState] that the models post to their screens.
 */
open class BaseViewModel : ViewModel() {

    /**
     * State of one request as a screen sees it: [state] is one of [ApiState] (LOADING, SUCCESS,
     * FAIL), [result] the data on success and [error] the message on failure.
     */
    data class UiState<T>(
        val state: Int = ApiState.LOADING,
        val result: T? = null,
        val error: String? = null
    ) {
        /** A finished request that produced [data]. */
        constructor(data: T?) : this(ApiState.SUCCESS, data, null)

        /** true while the request runs, false once it has finished without data. */
        constructor(loading: Boolean) : this(if (loading) ApiState.LOADING else ApiState.SUCCESS)

        /** A failed request with its message. */
        constructor(errMsg: String?) : this(ApiState.FAIL, null, errMsg)

        /** A request that ended in [code] with the message [msg]. */
        constructor(code: Int, msg: String?) : this(code, null, msg)

        /** A request that ended in [state] with the message [ret]. */
        constructor(state: Int, ret: CharSequence?) : this(state, null, ret?.toString())
    }

    /** Runs [block] on the IO dispatcher. */
    fun launchOnIO(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO, block = block)

    /** Runs [block] on the main thread. */
    fun launchOnUI(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main, block = block)
}
