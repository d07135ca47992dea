/*
 * Each finished state builds a new adapter over that state's list, so the items never change under
 * a given adapter and the position captured at bind time stays valid. The row layout and the bind
 * and click lambdas are supplied by each caller, which lets the three message tabs share one
 * adapter with their own rows.
 */
package com.talnovex.clean.module.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.utils.ToastUtils

/** The rows of one message tab: [layout] per message, bound by [bind], a tap goes to [click]. */
class MsgListAdapter<T>(
    private val layout: Int,
    private val items: List<T>,
    private val bind: (View, T) -> Unit,
    private val click: (T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, items[position])
        holder.itemView.setOnClickListener { click(items[position]) }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** Shows a finished state in a tab's list (recycler_view, no_data); a failure as a toast. */
        fun <T> show(root: View, state: BaseViewModel.UiState<List<T>>, layout: Int, bind: (View, T) -> Unit, click: (T) -> Unit) {
            // While loading, the previous list stays on screen.
            if (state.state == ApiState.LOADING) return
            // A failure still falls through, so the list empties and no_data shows below the
            // toast.
            if (state.state == ApiState.FAIL) ToastUtils.error(root.context, state.error ?: "").show()
            val list = root.findViewById<RecyclerView>(R.id.recycler_view)!!
            list.layoutManager = LinearLayoutManager(root.context)
            list.adapter = MsgListAdapter(layout, state.result ?: emptyList(), bind, click)
            // A null result and an empty one both show no_data.
            root.findViewById<View>(R.id.no_data)!!.visibility = if (state.result.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }
}
