package com.talnovex.clean.module.widgets

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Reports the collapse of an AppBarLayout: onCollapseProgress on every offset change with the
 * collapsed fraction (0 fully expanded, 1 fully collapsed), onStateChanged when the state moves
 * between EXPANDED, COLLAPSED and IDLE (anywhere in between).
 */
abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

    enum class AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private var currentState = AppBarState.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val range = appBarLayout.totalScrollRange
        val fraction = if (range > 0) abs(verticalOffset).toFloat() / range else 0f
        val state = when {
            verticalOffset == 0 -> AppBarState.EXPANDED
            range > 0 && abs(verticalOffset) >= range -> AppBarState.COLLAPSED
            else -> AppBarState.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
        onCollapseProgress(state, fraction)
    }

    abstract fun onCollapseProgress(state: AppBarState?, f1: Float)

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?)
}
