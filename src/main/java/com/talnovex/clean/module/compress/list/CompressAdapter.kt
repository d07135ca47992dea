package com.talnovex.clean.module.compress.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.databinding.CompressListItemBinding
import com.talnovex.clean.module.compress.event.CompressControlEvent
import com.talnovex.clean.module.compress.event.DeleteWaitCompressEvent
import com.talnovex.clean.repository.local.compress.CompressFile
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The compress queue: each file with its progress; the file being compressed has a pause/resume
 * button (CompressControlEvent 2 pauses, 1 resumes), and every file can be taken out of the queue
 * (DeleteWaitCompressEvent).
 */
class CompressAdapter(private val list: ArrayList<CompressFile>) : RecyclerView.Adapter<CompressAdapter.ViewHolder>() {

    class ViewHolder(val binding: CompressListItemBinding) : RecyclerView.ViewHolder(binding.root)

    private var paused = false

    fun getItem(position: Int): CompressFile? = list.getOrNull(position)

    fun findByPath(path: String): CompressFile? = list.firstOrNull { it.path == path }

    fun indexOfPath(path: String): Int = list.indexOfFirst { it.path == path }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(CompressListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = list[position]
        holder.binding.fileName.text = File(file.path).name
        holder.binding.controllerBtn.setText(if (paused) R.string.compress_resume else R.string.compress_pause)
        holder.binding.controllerBtn.setOnClickListener {
            paused = !paused
            // The pause holds the whole queue, so every bound row is relabelled (the payload keeps each row's holder).
            notifyItemRangeChanged(0, itemCount, paused)
            EventBus.getDefault().post(CompressControlEvent(if (paused) 2 else 1))
        }
        holder.binding.deleteBtn.setOnClickListener {
            val index = indexOfPath(file.path)
            if (index >= 0) {
                removeItem(index)
                EventBus.getDefault().post(DeleteWaitCompressEvent(file.path))
            }
        }
    }
}
