/*
 * Shows RepeatViewModel's rows, with each group as a sticky header followed by its files. Checked
 * state is stored on the RepeatFile objects themselves. The adapter works on the list it was
 * given, so removals also change the caller's list. The check boxes and deleteSelected report
 * through OnSelectionChangeListener whether anything is still selected; autoSelect and
 * clearSelection do not report.
 */
package com.talnovex.clean.module.repeat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jay.widget.StickyHeaders
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.clean.CloudFileManager
import com.talnovex.clean.utils.Formatter
import java.io.File

/** The duplicate-file list: a header per group of identical files, then the files with a check box. */
class LocalThumbAdapter(private val context: Context, list: ArrayList<*>) :
    RecyclerView.Adapter<LocalThumbAdapter.Holder>(), StickyHeaders {

    interface OnSelectionChangeListener {
        fun onSelectionChanged(selected: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.file_name)!!
        val info: TextView = view.findViewById(R.id.file_info)!!
        val check: CheckBox = view.findViewById(R.id.file_check)!!
    }

    @Suppress("UNCHECKED_CAST")
    private val items = list as ArrayList<RepeatFile>
    private var listener: OnSelectionChangeListener? = null

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
        this.listener = listener
    }

    override fun isStickyHeader(position: Int): Boolean = items[position].isHeader

    fun getSelectedCount(): Int = items.count { !it.isHeader && it.selected }

    /** Selects every file of a group but its first. */
    fun autoSelect() {
        // first is true just after a header, so the group's first file, the oldest in
        // RepeatViewModel's order, stays unchecked. For example, header, A, B, C gives A off and B
        // and C on.
        var first = false
        for (item in items) {
            if (item.isHeader) {
                first = true
            } else {
                item.selected = !first
                first = false
            }
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        items.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    fun deleteSelected() {
        val paths = items.filter { !it.isHeader && it.selected }.map { it.path }
        CloudFileManager.getInstance().deleteFiles(paths, null, false)
        // Each path is looked up and removed on its own, so a header left with no files goes too.
        paths.forEach { remove(it) }
        notifyDataSetChanged()
        listener?.onSelectionChanged(getSelectedCount() > 0)
    }

    /** A file deleted elsewhere leaves the list. */
    fun removeFile(path: String) {
        remove(path)
        notifyDataSetChanged()
    }

    private fun remove(path: String) {
        val index = items.indexOfFirst { it.path == path }
        if (index < 0) return
        // A file row follows its group's header in RepeatViewModel's order, so index - 1 exists.
        // With H, A, B: removing A keeps H because B follows it. Removing B afterwards leaves the
        // index past the end, and H is dropped.
        items.removeAt(index)
        // a header with no file left goes too
        if (items[index - 1].isHeader && (index >= items.size || items[index].isHeader)) {
            items.removeAt(index - 1)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.repeat_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Cleared first, so setting isChecked on a recycled holder does not fire the listener
        // bound to its previous row.
        holder.check.setOnCheckedChangeListener(null)
        if (item.isHeader) {
            holder.title.text = context.getString(R.string.identical_count, item.count)
            holder.info.text = Formatter.formatFileSize(item.size)
            holder.check.visibility = View.GONE
            return
        }
        holder.title.text = File(item.path).name
        holder.info.text = item.path
        holder.check.visibility = View.VISIBLE
        holder.check.isChecked = item.selected
        // Writes to the RepeatFile captured at bind time.
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            item.selected = isChecked
            listener?.onSelectionChanged(getSelectedCount() > 0)
        }
    }
}
