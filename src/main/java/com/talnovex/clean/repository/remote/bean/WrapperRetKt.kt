/*
 * Extensions that run a callback chosen by the envelope's code and then return that same envelope
 * so the calls chain. doError passes msg when code is nonzero, and doSuccess passes data when code
 * is 0.
 */
package com.talnovex.clean.repository.remote.bean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> WrapperRet<out T>.doError(onError: (suspend CoroutineScope.(String) -> Unit)? = null):WrapperRet<out T>{
  return coroutineScope {
		if(code!= 0)   onError?.invoke(this, msg)
    this@doError
  }
}

suspend fun <T> WrapperRet<out T>.doSuccess(onSuccess: (suspend CoroutineScope.(T) -> Unit)? = null):WrapperRet<out T>{
  return coroutineScope{
		if(code== 0)  onSuccess?.invoke(this, data)
    this@doSuccess
  }
}
