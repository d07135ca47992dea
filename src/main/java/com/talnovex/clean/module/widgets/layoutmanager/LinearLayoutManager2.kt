/*
 * LinearLayoutManager whose scrollToPositionWithOffset animates to the target instead of jumping.
 * Each call builds a SelectorScroller holding the offset and a back reference to this manager,
 * gives it the target position and starts it. The scroller lines the target's start up offset
 * pixels past the start of the visible area, moves at a speed scaled by screen density, and on
 * stopping calls the manager's stopListener if one is set.
 */
package com.talnovex.clean.module.widgets.layoutmanager

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.talnovex.clean.utils.MyLog as Logger

/**
 * 可滚动到任意位置，提供回调,并且可设置偏移量的layoutManager
 */
class LinearLayoutManager2(
    private val context1: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : LinearLayoutManager(context1, attrs, defStyleAttr, defStyleRes) {
    val stopListener: StopListener? = null

    companion object {}

    /**
     * Each call builds a new scroller; startSmoothScroll stops any smooth scroll already running,
     * so only the latest target is pursued.
     */
    override fun scrollToPositionWithOffset(position: Int, offset: Int) {
        val selectorScroller: SelectorScroller = LinearLayoutManager2.SelectorScroller(offset,this, context1)
        selectorScroller.targetPosition = position
        startSmoothScroll(selectorScroller)
    }

    private class SelectorScroller(private val offset: Int,private val manager:LinearLayoutManager2,context: Context) :
        LinearSmoothScroller(context) {


        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Ignores viewEnd, boxEnd and snapPreference, so the view's start always lands offset
            // pixels past the box start; e.g. boxStart 0, viewStart 300, offset 40 gives -260.
            return boxStart - viewStart + offset
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The value is milliseconds per pixel, so travel takes about 25 ms per inch of screen;
            // at 480 dpi that is about 0.052 ms per pixel, roughly 52 ms for 1000 px.
            return 25f / displayMetrics.densityDpi
        }

        override fun onStart() {
            super.onStart()
            Logger.log("SelectorLayoutManager", "onStart")
        }

        override fun onStop() {
            super.onStop()
            Logger.log("SelectorLayoutManager", "onStop")
            // onStop runs both when the target is reached and when the scroll is cut short, so the
            // listener fires in either case.
            manager.stopListener?.onStop()
        }

    }

}
