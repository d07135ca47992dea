/*
 * Tracks elapsed recording time as LiveData. startProgress launches a coroutine in viewModelScope
 * that refreshes progress every 100 ms, and stopProgress cancels it. The coroutine also ends when
 * the model is cleared.
 */
package com.talnovex.clean.module.camera

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talnovex.clean.module.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The camera screen's recording clock: [progress] is the milliseconds recorded so far. */
class CameraViewModel : BaseViewModel() {
    val progress = MutableLiveData(0)
    private var clock: Job? = null

    /** Counts from 0 while a video is recorded, every 100 ms. */
    fun startProgress() {
        // Restarting cancels the previous loop first, so only the new loop keeps writing progress.
        clock?.cancel()
        val start = System.currentTimeMillis()
        clock = viewModelScope.launch {
            while (true) {
                // The value is elapsed wall-clock time, not a tick count, so late ticks do not
                // drift: after 250 ms it reads about 250.
                progress.value = (System.currentTimeMillis() - start).toInt()
                delay(100)
            }
        }
    }

    /**
     * Stops the loop only: progress keeps its last value, e.g. 4300, until the next startProgress
     * sets it near 0.
     */
    fun stopProgress() {
        clock?.cancel()
        clock = null
    }
}
