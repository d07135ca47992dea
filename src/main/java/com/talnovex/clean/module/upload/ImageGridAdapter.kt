/*
 * RecyclerView adapter over a list it does not own. submitItems only swaps the reference, so the
 * caller issues the notify calls, and ImageTouchCallback can reorder the same list in place.
 * Binding picks the fixed add icon or a Glide thumbnail by item type, and every tap goes to the
 * single ImageSelectListener.
 */
package com.talnovex.clean.module.upload

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.picker.bean.MediaFile as ImageItem

/**
 * The post's picture grid: the chosen images (type 0) and the add button (type 2); a tap tells
 * the listener the position and the item's type.
 */
class ImageGridAdapter : RecyclerView.Adapter<ImageGridAdapter.ViewHolder>() {

    interface ImageSelectListener {
        fun onImageAction(position: Int, type: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)!!
    }

    private var items: List<ImageItem> = emptyList()
    private var selectListener: ImageSelectListener? = null

    fun setSelectListener(listener: ImageSelectListener) {
        selectListener = listener
    }

    /** The list shown; the caller keeps changing it and tells the adapter what changed. */
    fun submitItems(list: List<ImageItem>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.upload_img_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (item.type == ImageItem.ADD_PLACEHOLDER) {
            // Clearing cancels any Glide load still pending from this holder's previous image,
            // which could otherwise land on top of the add icon after recycling.
            Glide.with(holder.image).clear(holder.image)
            holder.image.setImageResource(R.drawable.ic_add_image)
        } else {
            Glide.with(holder.image).load(item.path).centerCrop().into(holder.image)
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at bind, because drags move items
            // through notifyItemMoved without rebinding; NO_POSITION, a pending removal, is
            // ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                selectListener?.onImageAction(pos, items[pos].type)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
