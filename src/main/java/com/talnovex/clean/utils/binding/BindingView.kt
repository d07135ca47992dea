/*
 * Binding adapters that map a boolean to view visibility: visibleOrGone frees the layout space
 * when false, while visible keeps it.
 */
package com.talnovex.clean.utils.binding

import android.view.View
import androidx.databinding.BindingAdapter

@BindingAdapter("visibleOrGone")
fun View.setVisibleOrGone(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

@BindingAdapter("visible")
fun View.setVisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}
