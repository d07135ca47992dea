/*
 * Shows a grid of media files for picking. Each cell has a thumbnail and either a duration label
 * or a numbered selection checkbox. A click on a cell or its checkbox reaches the matching
 * listener only when the file on disk is under a size cap; otherwise a toast is shown.
 * refreshDuration posts a Bundle payload, which the payload overload of onBindViewHolder passes to
 * ViewHolder.bind so that only the duration label is redrawn.
 */
package com.talnovex.clean.module.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.clean.R
import com.talnovex.clean.databinding.MediaFileItemBinding
import com.talnovex.clean.module.picker.bean.MediaFile
import com.talnovex.clean.utils.MyLog
import java.io.File

class PickerAdapter : ListAdapter<MediaFile, PickerAdapter.ViewHolder>(MediaFileDiffCallBack()) {
    companion object {
        const val KEY_DURATION = "KEY_DURATION"
        /**
         * Size cap in bytes: 300 * 1024 * 1024 = 314,572,800. A file must be strictly smaller, so
         * one of exactly this size is refused.
         */
        const val MAX_VIDEO_SIZE = 300 * 1024 * 1024L
        const val TAG = "PickerAdapter"
    }

    var itemClickListener: OnItemClickListener? = null
    var checkboxClickListener: OnCheckboxClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.media_file_item, parent, false
            )
        )
    }

    /**
     * Full bind: draws the whole cell and sets new click listeners that capture this item and
     * position, replacing those from the recycled holder's earlier bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, null)

        holder.binding.root.setOnClickListener {
            // The size is read from disk at click time. java.io.File.length returns 0 for a
            // missing file, so such a path passes the check.
            val file = File(item.path)
            val length = file.length()
            if (length < MAX_VIDEO_SIZE) {
                itemClickListener?.onItemClick(item, position)
            } else {
                val context = holder.binding.root.context
                Toast.makeText(
                    context,
                    context.getString(R.string.max_video_size_tip),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        holder.binding.checkbox.setOnClickListener {
            val file = File(item.path)
            val length = file.length()
            if (length < MAX_VIDEO_SIZE) {
                // The badge TextView is passed so the listener can redraw the selection number
                // itself.
                checkboxClickListener?.onCheckboxClick(item, holder.binding.text)
            } else {
                val context = holder.binding.root.context
                Toast.makeText(
                    context,
                    context.getString(R.string.max_video_size_tip),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Only the first payload is read, cast to Bundle to match what refreshDuration posts. With no
     * payload this falls back to the full bind.
     */
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.size > 0) {
            holder.bind(getItem(position), payloads[0] as Bundle)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * A payload sends the rebind through the partial path, so the thumbnail is not reloaded.
     * Example: refreshDuration(3, file) sets cell 3's label to file.duration.
     */
    fun refreshDuration(position: Int, mediaFile: MediaFile) {
        val bundle = Bundle()
        bundle.putString(KEY_DURATION, mediaFile.duration)
        notifyItemChanged(position, bundle)
    }

    class ViewHolder(val binding: MediaFileItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * A null payload redraws everything. A Bundle payload only sets the duration label and
         * makes it visible, leaving the thumbnail and checkbox unchanged.
         */
        fun bind(mediaFile: MediaFile, payload: Bundle?) {
            if (payload == null) {
                Glide.with(binding.image)
                    .load(mediaFile.path)
                    .centerCrop()
                    .into(binding.image)
                // type 1 shows its duration instead of a checkbox
                if (mediaFile.type == 1) {
                    binding.checkbox.visibility = View.GONE
                    binding.duration.visibility = View.VISIBLE
                    binding.duration.text = mediaFile.duration
                } else {
                    binding.checkbox.visibility = View.VISIBLE
                    binding.duration.visibility = View.GONE
                    // A selected file shows its selectNum on the checked background, e.g. 2 for
                    // the second pick. An unselected one shows an empty unchecked box.
                    if (mediaFile.selected) {
                        binding.text.setBackgroundResource(R.drawable.ic_checkbox_s)
                        binding.text.text = "${mediaFile.selectNum}"
                    } else {
                        binding.text.setBackgroundResource(R.drawable.ic_checkbox_u)
                        binding.text.text = ""
                    }

                }
            } else {
                val bundle = payload
                val duration = bundle.getString(KEY_DURATION)
                binding.duration.visibility = View.VISIBLE
                binding.duration.text = duration
            }

        }
    }

    class MediaFileDiffCallBack : DiffUtil.ItemCallback<MediaFile>() {
        /**
         * Items match when the beans are equal, and their contents are compared by path alone.
         * Each result is written to the debug log under TAG.
         */
        override fun areItemsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
            return (oldItem == newItem).also { MyLog.d(TAG, "areItemsTheSame $it") }
        }

        override fun areContentsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
            return (oldItem.path == newItem.path).also {
                MyLog.d(
                    TAG,
                    "areContentsTheSame $it"
                )
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(mediaFile: MediaFile, position: Int)
    }

    interface OnCheckboxClickListener {
        fun onCheckboxClick(mediaFile: MediaFile, textView: TextView)
    }

}
