/*
 * Shows media files as preview cards, loading each image from its path with Glide and scaling it
 * with centerInside so the whole picture fits. Cards have no click handling. List updates go
 * through ListAdapter, whose diff callback matches items by bean equality and compares contents by
 * path.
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
import com.talnovex.clean.databinding.PickerImagePreviewItemBinding
import com.talnovex.clean.module.picker.bean.MediaFile

class PickerImagePreviewAdapter
    : ListAdapter<MediaFile, PickerImagePreviewAdapter.CardViewHolder>(MediaFileDiffCallBack()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.picker_image_preview_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class CardViewHolder(val binding: PickerImagePreviewItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(mediaFile: MediaFile) {
            Glide.with(binding.imageView).load(mediaFile.path).centerInside().into(binding.imageView)
            // Applies pending data binding at once instead of on the next frame, so the recycled
            // card is bound before it is drawn.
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

}
