/*
 * Grid adapter over a mutable ImageInfo list whose per-item selected flag is the only selection
 * state. The check boxes write that flag, and selectAll, unselectAll, selectedCount and
 * deleteSelected read or rewrite it. Every selection change reaches the Listener as whether
 * anything is still selected.
 */
package com.talnovex.clean.module.vague

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.repository.local.bean.ImageInfo

/** The blurry-photo grid: each photo with a check box. */
class ImageAdapter(var dataList: MutableList<ImageInfo>) : RecyclerView.Adapter<ImageAdapter.Holder>() {

    interface Listener {
        fun onSelectableChanged(selectable: Boolean)
        fun onImageClick(position: Int, imageInfo: ImageInfo, imageVIew: ImageView)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.thumb_image)!!
        val check: CheckBox = view.findViewById(R.id.thumb_check)!!
    }

    private var listener: Listener? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Assigning data replaces the list and refreshes the whole grid; assigning dataList directly
     * notifies nothing.
     */
    var data: MutableList<ImageInfo>
        get() = dataList
        set(value) {
            dataList = value
            notifyDataSetChanged()
        }

    val selectedCount: Int
        get() = dataList.count { it.selected }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Relies on ImageInfo equality and returns -1 when the item is absent.
     */
    fun getPosition(imageInfo: ImageInfo): Int = dataList.indexOf(imageInfo)

    fun selectAll() = select(true)

    fun unselectAll() = select(false)

    private fun select(selected: Boolean) {
        dataList.forEach { it.selected = selected }
        notifyDataSetChanged()
    }

    fun deleteSelected() {
        // This needs the adapter attached to a RecyclerView inside VagueImageActivity, or nothing
        // is removed. filter copies the selected items first, so removeImage runs over that copy
        // and not over dataList itself.
        val activity = recyclerView?.context as? VagueImageActivity ?: return
        dataList.filter { it.selected }.forEach { activity.removeImage(it) }
        listener?.onSelectableChanged(selectedCount > 0)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.vague_item_thumbnail, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = dataList[position]
        Glide.with(holder.image).load(info.file).into(holder.image)
        // Detaching the old listener first keeps isChecked from firing it on a recycled holder,
        // which would write this item's state into the previous item.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = info.selected
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            info.selected = isChecked
            listener?.onSelectableChanged(selectedCount > 0)
        }
        holder.image.setOnClickListener { listener?.onImageClick(holder.bindingAdapterPosition, info, holder.image) }
    }
}
