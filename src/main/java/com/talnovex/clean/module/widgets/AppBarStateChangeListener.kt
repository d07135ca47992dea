/*
 * Turns raw AppBarLayout offsets into a collapse fraction and a three-way state. The state
 * callback fires only on transitions, and the progress callback fires on every offset.
 */
package com.talnovex.clean.module.widgets

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Reports how far an AppBarLayout has collapsed: onOffsetProgress on every offset change with the
 * collapsed fraction (0 fully expanded, 1 fully collapsed), onStateChanged when the state moves
 * between EXPANDED, COLLAPSED and IDLE (anywhere in between).
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts at IDLE, so a first offset of EXPANDED or COLLAPSED fires onStateChanged, while a
     * first offset part-way does not.
     */
    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val range = appBarLayout.totalScrollRange
        // Offsets run from 0 down to -totalScrollRange. With a range of 300, -150 gives 0.5 and
        // IDLE, and -300 gives 1.0 and COLLAPSED; a zero range gives 0 instead of dividing by
        // zero.
        val fraction = if (range > 0) abs(verticalOffset).toFloat() / range else 0f
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            range > 0 && abs(verticalOffset) >= range -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
        onOffsetProgress(state, fraction)
    }

    abstract fun onOffsetProgress(state: State?, fraction: Float)

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
