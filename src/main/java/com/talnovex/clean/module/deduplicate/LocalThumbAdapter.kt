/*
 * Shows the rows the view model built: a row whose file path is empty becomes a header, which also
 * sticks, and every other row becomes a thumbnail. Selection lives on each ImageInfo, so the check
 * boxes, autoSelect, clearSelect and getSelectCount all read and write the same objects.
 * deleteSelected passes each selected photo to the hosting DeduplicateActivity and then reports
 * whether any selection remains.
 */
package com.talnovex.clean.module.deduplicate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jay.widget.StickyHeaders
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.repository.local.bean.ImageInfo

/** The near-duplicate grid: a header row before each group, then its photos with a check box; the best one is tagged. */
class LocalThumbAdapter(private var dataList: MutableList<ImageInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaders {

    interface Listener {
        fun onItemClick(position: Int, data: ImageInfo, view: ImageView)
        fun onSelectChanged(hasSelect: Boolean)
    }

    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.header_text)!!
    }

    private class ThumbHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.thumb_image)!!
        val check: CheckBox = view.findViewById(R.id.thumb_check)!!
        val best: View = view.findViewById(R.id.best_tag)!!
    }

    private var listener: Listener? = null
    /**
     * Set when the adapter is attached; deleteSelected reaches the activity through this view's
     * context.
     */
    private var recyclerView: RecyclerView? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setData(list: MutableList<ImageInfo>) {
        dataList = list
        notifyDataSetChanged()
    }

    fun getDataList(): MutableList<ImageInfo> = dataList

    /**
     * Tests file.path, which is empty only in the header rows that findGroups inserts.
     */
    fun isHeader(position: Int): Boolean = dataList[position].file.path == ""

    override fun isStickyHeader(position: Int): Boolean = isHeader(position)

    fun getPosition(data: ImageInfo): Int = dataList.indexOf(data)

    /**
     * True when a header is directly above and a header or the end is directly below: in rows H a
     * H b, position 1 gives true and position 3 also gives true.
     */
    fun isOnlyItemInGroup(position: Int): Boolean =
        position > 0 && isHeader(position - 1) && (position + 1 >= dataList.size || isHeader(position + 1))

    /**
     * Header rows are left out of the count.
     */
    fun getSelectCount(): Int = dataList.count { it.path != "" && it.selected }

    /** Selects every photo but the best of its group. */
    fun autoSelect() {
        // Headers always end up unchecked, and in each group the best photo stays unchecked.
        dataList.forEach { it.selected = it.path != "" && !it.best }
        notifyDataSetChanged()
    }

    fun clearSelect() {
        dataList.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    fun deleteSelected() {
        val activity = recyclerView?.context as? DeduplicateActivity ?: return
        // filter copies the matches first, so the loop does not iterate dataList itself while
        // removeImage runs; if the context is not a DeduplicateActivity, nothing happens.
        dataList.filter { it.path != "" && it.selected }.forEach { activity.removeImage(it) }
        listener?.onSelectChanged(getSelectCount() > 0)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * 0 is a header and 1 a thumbnail; onCreateViewHolder uses the same numbers.
     */
    override fun getItemViewType(position: Int): Int = if (isHeader(position)) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) HeaderHolder(inflater.inflate(R.layout.deduplicate_item_header, parent, false))
        else ThumbHolder(inflater.inflate(R.layout.deduplicate_item_thumbnail, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            var count = 0
            // Counts rows up to the next header or the end of the list: for rows H a b H c,
            // position 0 gets 2.
            while (position + count + 1 < dataList.size && !isHeader(position + count + 1)) count++
            holder.title.text = holder.itemView.context.getString(R.string.similar_count, count)
            return
        }
        holder as ThumbHolder
        val data = dataList[position]
        Glide.with(holder.image).load(data.file).into(holder.image)
        holder.best.visibility = if (data.best) View.VISIBLE else View.GONE
        // The old listener is removed first, or setting isChecked on a recycled holder would fire
        // it against the previous row's data.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = data.selected
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            data.selected = isChecked
            listener?.onSelectChanged(getSelectCount() > 0)
        }
        // bindingAdapterPosition is read at tap time, so the position is current even after rows
        // have moved.
        holder.image.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition, data, holder.image) }
    }
}
