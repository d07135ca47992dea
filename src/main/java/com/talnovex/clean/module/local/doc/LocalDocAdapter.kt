/*
 * Shows a mixed list of day headers and document rows, where an empty path marks a header that the
 * StickyHeaders layout pins. Selection is a set of paths next to an edit flag. The adapter only
 * redraws: taps and long presses are handed to the OnFileListener, which is expected to call
 * setSelected or setEditMode back. dataList is the caller's list, and clearData and addData change
 * it in place.
 */
package com.talnovex.clean.module.local.doc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jay.widget.StickyHeaders
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.local.bean.LocalFileBean

/**
 * The documents of LocalDocActivity under day headers (beans with an empty path, pinned at the
 * top). A tap opens a file, or toggles it while editing; a long press starts editing.
 */
class LocalDocAdapter(val dataList: ArrayList<LocalFileBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaders {

    interface OnFileListener {
        fun onEnterEditMode()
        fun onFileClick(position: Int, file: LocalFileBean)
        fun onFileOpen(position: Int, file: LocalFileBean)
    }

    private var listener: OnFileListener? = null
    private var editMode = false
    /**
     * Keyed by path rather than position, so the selection survives rows being added or removed.
     */
    private val selected = HashSet<String>()

    fun setOnFileListener(listener: OnFileListener) {
        this.listener = listener
    }

    fun isEditMode(): Boolean = editMode

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // Leaving edit mode drops the whole selection; entering it keeps the selection.
        if (!editMode) selected.clear()
    }

    /** Selecting a file starts editing. */
    fun setSelected(position: Int, select: Boolean) {
        if (select) {
            selected.add(dataList[position].path)
            editMode = true
        } else {
            selected.remove(dataList[position].path)
        }
        // The whole range is redrawn, not just one row, because selecting the first file can
        // switch editMode on, and then every checkbox must appear.
        notifyItemRangeChanged(0, itemCount)
    }

    fun isSelected(position: Int): Boolean = dataList[position].path in selected

    /**
     * Headers are skipped. A path that is selected but no longer in dataList is not returned.
     */
    fun getSelectedFiles(): List<LocalFileBean> = dataList.filter { it.path.isNotEmpty() && it.path in selected }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    fun addData(list: List<LocalFileBean>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /** The day of the last row, "" when empty. */
    fun getLastDate(): String = dataList.lastOrNull()?.createDay ?: ""

    /** The file at position is its day's only one (a header before it, a header or the end after it). */
    fun isSingleInGroup(position: Int): Boolean =
        position > 0 && dataList[position - 1].path.isEmpty() &&
            (position + 1 >= dataList.size || dataList[position + 1].path.isEmpty())

    override fun isStickyHeader(position: Int): Boolean = dataList[position].path.isEmpty()

    override fun getItemViewType(position: Int): Int = if (isStickyHeader(position)) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.local_file_header else R.layout.local_file_item
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]
        val view = holder.itemView
        if (bean.path.isEmpty()) {
            (view as TextView).text = bean.createDay
            return
        }
        view.findViewById<TextView>(R.id.name)!!.text = bean.path.substringAfterLast('/')
        val check = view.findViewById<CheckBox>(R.id.checkbox)!!
        check.visibility = if (editMode) View.VISIBLE else View.GONE
        check.isChecked = bean.path in selected
        view.setOnClickListener {
            // The position is read at tap time because rows may have moved since binding. During a
            // change it can be RecyclerView.NO_POSITION.
            val pos = holder.adapterPosition
            if (editMode) listener?.onFileClick(pos, bean) else listener?.onFileOpen(pos, bean)
        }
        view.setOnLongClickListener {
            listener?.onEnterEditMode()
            // Edit mode is announced before the click, so the listener handles this first file as
            // a selection rather than an open.
            listener?.onFileClick(holder.adapterPosition, bean)
            true
        }
    }
}
