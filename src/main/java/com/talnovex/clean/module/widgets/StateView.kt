/*
 * Overlays state layouts on a content view. Factory.attach places a StateView over a target,
 * either as its child or beside it inside a new wrapper. After that, showEmpty, showLoading,
 * showRetry, showError and showLayout all go through show. show inflates a layout once into the
 * inflated map, makes it the only visible child and raises the overlay. showContent hides every
 * child and the overlay itself. The setters change which resource a state uses from its next show
 * on; a view already inflated stays in the map under its old resource id.
 */
package com.talnovex.clean.module.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent
import androidx.core.view.ScrollingView
import com.talnovex.CleanSpirit.R

/**
 * Overlay over a content view that shows one of the state layouts (empty, loading, retry or a
 * caller's own) on top of it, or nothing when the content itself is shown.
 *
 * The layouts are inflated the first time they are shown and kept; only one is visible at a time.
 */
class StateView(context: Context) : FrameLayout(context) {

    /** Called when the user taps the retry layout. */
    interface OnRetryClickListener {
        fun onRetryClick()
    }

    object Factory {
        /**
         * Puts a new StateView over [target]. A container that lays its children out one after
         * another or scrolls them (LinearLayout, lists, scroll views) is not given the overlay as a
         * child: it is wrapped, at its place in its parent, in a FrameLayout that holds it and the
         * overlay. Other containers get the overlay as their last child; a plain view is wrapped.
         */
        @JvmStatic
        fun attach(target: View): StateView {
            // The decision goes as follows. A FrameLayout target gets the overlay as its last
            // child, so the overlay is drawn above the content. A LinearLayout with a parent is
            // replaced in that parent by a wrapper holding both. A ViewGroup without a parent
            // always takes the overlay as a child, because there is nowhere to put a wrapper.
            val stateView = StateView(target.context)
            val parent = target.parent as? ViewGroup
            if (target is ViewGroup && (!needsWrapper(target) || parent == null)) {
                target.addView(stateView, matchParent())
                return stateView
            }
            // A plain view that is not in a parent cannot be wrapped, so attach refuses it.
            if (parent == null) {
                throw IllegalArgumentException("StateView needs a ViewGroup or a view with a parent")
            }
            // The index and layout params are read before the target is removed. This lets the
            // wrapper take the target's exact slot and size. The target then fills the wrapper
            // with match_parent params.
            val index = parent.indexOfChild(target)
            val wrapper = FrameLayout(target.context)
            val params = target.layoutParams
            parent.removeViewAt(index)
            wrapper.addView(target, matchParent())
            // The overlay is added after the target, so the wrapper draws it on top.
            wrapper.addView(stateView, matchParent())
            if (params != null) {
                parent.addView(wrapper, index, params)
            } else {
                parent.addView(wrapper, index)
            }
            return stateView
        }

        /**
         * True for groups that would place an added child after the others or inside scrolling
         * content rather than over them. AdapterView also rejects addView outright.
         */
        private fun needsWrapper(group: ViewGroup): Boolean =
            group is LinearLayout || group is ScrollView || group is AdapterView<*> ||
                group is ScrollingView || group is NestedScrollingChild ||
                group is NestedScrollingParent

        private fun matchParent() =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @LayoutRes
    private var emptyResource: Int = R.layout.defalut_empty_tip

    @LayoutRes
    private var loadingResource: Int = R.layout.state_loading

    @LayoutRes
    private var retryResource: Int = R.layout.state_retry

    /**
     * Maps a layout resource id to its inflated view. Each layout is inflated once and reused by
     * every later show of it.
     */
    private val inflated = HashMap<Int, View>()
    private var onRetryClickListener: OnRetryClickListener? = null

    init {
        // Starts hidden, so a freshly attached overlay does not cover the content until some state
        // is shown.
        visibility = GONE
    }

    fun setEmptyResource(@LayoutRes emptyResource: Int) {
        this.emptyResource = emptyResource
    }

    fun setLoadingResource(@LayoutRes loadingResource: Int) {
        this.loadingResource = loadingResource
    }

    fun setRetryResource(@LayoutRes retryResource: Int) {
        this.retryResource = retryResource
    }

    fun setOnRetryClickListener(listener: OnRetryClickListener?) {
        onRetryClickListener = listener
    }

    fun showEmpty(): View = show(emptyResource)

    fun showLoading(): View = show(loadingResource)

    /** Shows the retry layout; a tap on it shows the loading layout and calls the listener. */
    fun showRetry(): View {
        val view = show(retryResource)
        // The listener is set again on each showRetry and replaces the one on the reused view. A
        // tap switches to loading before calling the listener, so progress shows while the retry
        // runs.
        view.setOnClickListener {
            showLoading()
            onRetryClickListener?.onRetryClick()
        }
        return view
    }

    /** A failed load: the retry layout, so the user can load again. */
    fun showError(): View = showRetry()

    /** Hides every state layout, leaving the content visible. */
    fun showContent() {
        // Views stay inflated and in the map. Showing a state again only toggles visibility.
        for (view in inflated.values) {
            view.visibility = GONE
        }
        visibility = GONE
    }

    /**
     * Shows [layoutRes]; a tap on its view [clickId] calls [onClick] with that view.
     */
    fun showLayout(@LayoutRes layoutRes: Int, @IdRes clickId: Int, onClick: (View) -> Unit): View {
        val view = show(layoutRes)
        // If the layout has no view with clickId, it is shown without a click handler instead of
        // failing. A repeated call replaces the handler.
        view.findViewById<View>(clickId)?.setOnClickListener { onClick(it) }
        return view
    }

    private fun show(@LayoutRes layoutRes: Int): View {
        val view = inflated.getOrPut(layoutRes) {
            // The layout is inflated with this as parent, so it gets FrameLayout params, but it is
            // not attached. It is then added explicitly, so it enters the map and the view tree
            // together, only on first use.
            LayoutInflater.from(context).inflate(layoutRes, this, false).also { addView(it) }
        }
        // Every kept layout except the requested one is hidden, so exactly one state is visible.
        for (other in inflated.values) {
            other.visibility = if (other === view) VISIBLE else GONE
        }
        visibility = VISIBLE
        // Raises the overlay above siblings that a container target received after attach.
        bringToFront()
        return view
    }
}
