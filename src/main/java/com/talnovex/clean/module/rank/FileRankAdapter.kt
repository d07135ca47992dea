/*
 * Binds the largest-files list from an ArrayList of FileRank owned by the caller; removeItem
 * changes that list in place. Each row shows the file name taken from its path and the file's
 * size. The upload progress bar is visible only while uploadState is 1 or 2. A tap hands the row's
 * current position and its bound file to ItemListener.
 */
package com.talnovex.clean.module.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.clean.databinding.FileRankItemBinding
import com.talnovex.clean.repository.remote.bean.rank.FileRank
import com.talnovex.clean.utils.Formatter
import java.io.File

/** Rows of the largest-files list: name, size and backup progress; a tap opens the file's menu. */
class FileRankAdapter(private val files: ArrayList<FileRank>, private val listener: ItemListener) :
    RecyclerView.Adapter<FileRankAdapter.ViewHolder>() {

    interface ItemListener {
        fun showItemMenu(position: Int, file: FileRank)
    }

    class ViewHolder(val dataBinding: FileRankItemBinding) : RecyclerView.ViewHolder(dataBinding.root)

    /**
     * Returns -1 when no row has the path; the first match wins.
     */
    fun getPositionByPath(path: String): Int = files.indexOfFirst { it.path == path }

    fun getItemByPath(path: String): FileRank? = files.firstOrNull { it.path == path }

    fun removeItem(position: Int) {
        files.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(FileRankItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        holder.dataBinding.apply {
            name.text = File(file.path).name
            // file_model sizes are in KB, shown as the screen's total is (× 1000).
            size.text = Formatter.formatSize(file.size * 1000)
            videoProgress.progress = file.progress
            videoProgress.visibility = if (file.uploadState == 1 || file.uploadState == 2) View.VISIBLE else View.GONE
            compressTip.visibility = View.GONE
            // bindingAdapterPosition is read at tap time, so it reflects removals since binding.
            // It is -1 (NO_POSITION) while the row is being removed.
            root.setOnClickListener { listener.showItemMenu(holder.bindingAdapterPosition, file) }
        }
    }
}
