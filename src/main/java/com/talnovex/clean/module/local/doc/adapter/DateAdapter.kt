/*
 * Binds each DateInfo to a header-styled TextView. The text is title1 followed by title2, and the
 * view's selected state follows the item's selected flag. A tap reports the item and its current
 * position. The adapter never changes selection itself, so the listener must update the flags and
 * notify for the mark to move.
 */
package com.talnovex.clean.module.local.doc.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.cloud.bean.DateInfo

/** The date chips ("all", then one per month): a tap reports the chip; the selected one is marked. */
class DateAdapter(private val list: List<DateInfo>, private val listener: OnDateClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDateClickListener {
        fun onDateSelected(date: DateInfo, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.local_file_header, parent, false)) {}

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val date = list[position]
        val view = holder.itemView as TextView
        view.text = date.title1 + date.title2
        view.isSelected = date.selected
        // The position is read at tap time, so an inserted or removed chip does not shift what is
        // reported.
        view.setOnClickListener { listener.onDateSelected(date, holder.adapterPosition) }
    }
}
