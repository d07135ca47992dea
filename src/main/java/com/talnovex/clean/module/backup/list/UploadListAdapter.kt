/*
 * Shows the caller's list of waiting files and edits it in place: removeItem deletes by index and
 * the pause button rewrites a file's state, each followed by the matching notify call so only that
 * row is redrawn. Rows are found by path through findFile and indexOfPath; states are 0 waiting, 1
 * uploading and 2 paused.
 */
package com.talnovex.clean.module.backup.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.databinding.ItemUploadBinding
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.sqlite.bean.WaitBackupFile
import com.talnovex.clean.utils.Formatter

/**
 * Rows of the upload list: name, size, progress and state of each queued file; the uploading
 * row's button pauses and resumes the upload.
 */
class UploadListAdapter(private val files: ArrayList<WaitBackupFile>) :
    RecyclerView.Adapter<UploadListAdapter.ItemViewHolder>() {

    class ItemViewHolder(val dataBinding: ItemUploadBinding) : RecyclerView.ViewHolder(dataBinding.root)

    fun findFile(path: String): WaitBackupFile? = files.firstOrNull { it.path == path }

    /**
     * First row with that path, or -1 when there is none; callers must check before passing it to
     * removeItem.
     */
    fun indexOfPath(path: String): Int = files.indexOfFirst { it.path == path }

    fun removeItem(index: Int) {
        files.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(ItemUploadBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val file = files[position]
        holder.dataBinding.apply {
            name.text = file.name
            val context = root.context
            size.text = when (file.state) {
                // Waiting and paused rows show their state where the size would be; every other
                // state shows the formatted size.
                0 -> context.getString(R.string.upload_waiting)
                2 -> context.getString(R.string.upload_paused)
                else -> Formatter.formatFileSize(file.size)
            }
            videoProgress.progress = file.progress
            // Only the file being uploaded (1) or paused (2) has progress and a button.
            videoProgress.visibility = if (file.state == 0) View.GONE else View.VISIBLE
            controllerBtn.visibility = videoProgress.visibility
            controllerBtn.setImageResource(if (file.state == 2) R.mipmap.ic_upload_resume else R.mipmap.ic_upload_pause)
            // The listener reads file.state at click time, so each click toggles: uploading pauses
            // and becomes 2, paused resumes and becomes 1.
            controllerBtn.setOnClickListener {
                if (file.state == 2) {
                    BackupManager.getInstance().getUploader().resumeUpload()
                    file.state = 1
                } else {
                    BackupManager.getInstance().getUploader().pauseUpload()
                    file.state = 2
                }
                // bindingAdapterPosition rather than the bound position, which may be stale once
                // rows above are removed.
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }
}
