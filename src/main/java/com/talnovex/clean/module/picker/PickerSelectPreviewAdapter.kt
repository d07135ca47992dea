/*
 * Shows the selected media files as thumbnails, loaded from each path with Glide using centerCrop,
 * and reports a thumbnail click to an optional listener. position(path) lets a caller find where a
 * file sits in the current list. The diff callback matches items by bean equality and compares
 * contents by path.
 */
package com.talnovex.clean.module.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.clean.R
import com.talnovex.clean.databinding.PickerSelectPreviewItemBinding
import com.talnovex.clean.module.picker.bean.MediaFile

class PickerSelectPreviewAdapter
    : ListAdapter<MediaFile, PickerSelectPreviewAdapter.CardViewHolder>(MediaFileDiffCallBack()) {

    var recycleViewItemClickListener: OnRecycleViewItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.picker_select_preview_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position)
        // The listener captures this bind's item and position. A later bind of the recycled holder
        // replaces it, and a null listener makes the click a no-op.
        holder.binding.imageView.setOnClickListener {
            recycleViewItemClickListener?.onRecycleViewItemClick(item, position)
        }
    }

    class CardViewHolder(val binding: PickerSelectPreviewItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(mediaFile: MediaFile, pos: Int) {
            Glide.with(binding.imageView).load(mediaFile.path).centerCrop().into(binding.imageView)
            binding.executePendingBindings()
        }
    }

    class MediaFileDiffCallBack : DiffUtil.ItemCallback<MediaFile>() {
        override fun areItemsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
            return oldItem.path == newItem.path
        }
    }

    // Linear scan of currentList that returns the first index whose path equals the argument, or
    // -1 when none does, including for an empty list. Example: with paths [a, b, b], position("b")
    // returns 1.
    fun position(path: String): Int {
        for (i in 0 until (currentList.size)) {
            if (currentList[i].path == path) {
                return i
            }
        }
        return -1
    }

    interface OnRecycleViewItemClickListener {
        fun onRecycleViewItemClick(mediaFile: MediaFile, position: Int)
    }

}
