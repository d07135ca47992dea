/*
 * Shows one source's files as a four-column grid with full-width day headers. The list is built
 * once into items from the activity-scoped LocalViewModel, and an empty path marks a header.
 * Selection is a set of paths plus a selectMode flag, which the inner FileAdapter reads and
 * changes on taps. Backup and delete go to the shared view model, and its UI state is answered
 * only by the tab the activity reports as current. EventBus deletions prune rows and headers, and
 * the tab is removed when nothing is left.
 */
package com.talnovex.clean.module.local.media.localfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.cloud.CloudPayActivity
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.local.event.DeleteEvent
import com.talnovex.clean.module.local.event.LocalFileEvent
import com.talnovex.clean.module.local.media.LocalActivity
import com.talnovex.clean.module.local.media.mv.LocalViewModel
import com.talnovex.clean.module.player.LocalMediaPlayerActivity
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.UserUtils
import com.talnovex.clean.widget.Dialog.CustomDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One tab of LocalActivity: the images or videos of one source app, newest first under day
 * headers. A tap opens the viewer; a long press starts selecting; the selection (all files when
 * none is selected) is backed up or deleted through the activity's LocalViewModel.
 */
class LocalFileFragment : Fragment() {

    companion object {
        /**
         * Source and media type travel in the arguments bundle, so a recreated fragment gets them
         * back. The getters below read them again on every access.
         */
        fun newInstance(source: String, mediaType: Int): LocalFileFragment = LocalFileFragment().apply {
            arguments = Bundle().apply {
                putString("source", source)
                putInt("media_type", mediaType)
            }
        }
    }

    /**
     * Shared with the activity and its other tabs, so every tab sees the same UI state.
     */
    private val viewModel: LocalViewModel by activityViewModels()
    private val items = ArrayList<LocalFileBean>()
    /**
     * Keeps insertion order. Files are matched by path, so equal paths count once.
     */
    private val selected = LinkedHashSet<String>()
    private var selectMode = false
    private val adapter = FileAdapter()

    private val source get() = requireArguments().getString("source")!!
    private val mediaType get() = requireArguments().getInt("media_type")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_local_file, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view as RecyclerView
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers fill all four columns, so each day starts on a new row.
            override fun getSpanSize(position: Int): Int = if (items[position].path.isEmpty()) 4 else 1
        }
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        var day = ""
        // Filled only while items is empty, because the fragment instance and its list outlive a
        // recreated view and refilling would duplicate rows. A header goes before each run of
        // files with the same day: files on days D, D, E give header D, file, file, header E,
        // file.
        if (items.isEmpty()) for (bean in viewModel.getFilesOf(source, "")) {
            if (bean.createDay != day) {
                items.add(LocalFileBean("", bean.time))
                day = bean.createDay
            }
            items.add(bean)
        }
        adapter.notifyDataSetChanged()
        viewModel.getUiState().observe(viewLifecycleOwner) { state ->
            if (!(activity as LocalActivity).isCurrentFragment(this)) return@observe
            when (val result = state.result) {
                // A null result shows the error tip. Only the last branch ends selecting, so after
                // null, 0 or -1 the selection stays for another try.
                null -> ToastUtils.makeText(requireContext(), R.string.error_tip).show()
                0 -> ToastUtils.makeText(requireContext(), R.string.has_uploaded).show()
                -1 -> CustomDialog.Builder(requireContext())
                    .setMessage("\t\t" + getString(R.string.cloud_space_is_non))
                    .setTitle(R.string.tip)
                    .setPositiveButton(getString(R.string.buy_cloud_disk)) { dialog, _ ->
                        startActivity(Intent(requireContext(), CloudPayActivity::class.java))
                        dialog.dismiss()
                    }.create().show()
                else -> {
                    ToastUtils.makeText(requireContext(), getString(R.string.add_upload_tip, result)).show()
                    exitSelectMode()
                }
            }
        }
        // Registered with the view and unregistered in onDestroyView, so a recreated view
        // registers again without a duplicate registration.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    fun isSelectMode(): Boolean = selectMode

    fun exitSelectMode() {
        selectMode = false
        selected.clear()
        adapter.notifyDataSetChanged()
    }

    fun selectedCount(): Int = selected.size

    private fun files(): List<LocalFileBean> = items.filter { it.path.isNotEmpty() }

    /**
     * An empty selection means every file of the tab.
     */
    private fun chosen(): List<LocalFileBean> = files().filter { selected.isEmpty() || it.path in selected }

    /** Backs up the selection, or the whole tab when nothing is selected; signed out, asks for the sign-in first. */
    fun backupToCloud() {
        // chosen() is also evaluated inside the sign-in callback, so it uses the selection as it
        // stands when the sign-in ends.
        if (UserUtils.isLogin()) {
            viewModel.checkAndUploadSize(chosen(), mediaType)
        } else {
            (activity as BaseActivity).toLogin { viewModel.checkAndUploadSize(chosen(), mediaType) }
        }
    }

    fun deleteSelected() {
        // Only the selected files go here. With nothing selected the list is empty, unlike in
        // backupToCloud.
        viewModel.backupPendingFiles(files().filter { it.path in selected })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteEvent) {
        // Rows whose path is in the event's deleteFolder list are dropped, and selecting ends
        // whatever was removed.
        removeFiles(event.deleteFolder)
        exitSelectMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocalFileEvent) {
        removeFiles(listOf(event.fileBean.path))
    }

    /** Drops the rows of the paths, and headers left without files; an emptied tab goes. */
    private fun removeFiles(paths: Collection<String>) {
        items.removeAll { it.path in paths }
        // Files are removed first, so this pass sees only the files that remain. A header whose
        // day has no remaining file is dropped: removing a day's only file also removes its
        // header.
        items.removeAll { bean -> bean.path.isEmpty() && items.none { it.path.isNotEmpty() && it.createDay == bean.createDay } }
        adapter.notifyDataSetChanged()
        // With no rows left, the activity is asked to drop this tab.
        if (items.isEmpty()) {
            (activity as LocalActivity).removeFragment(this)
        }
    }

    /**
     * An inner class, so it reads and changes the fragment's items, selected and selectMode
     * directly.
     */
    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int = if (items[position].path.isEmpty()) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.local_file_header else R.layout.local_file_item
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = items[position]
            val view = holder.itemView
            if (bean.path.isEmpty()) {
                (view as TextView).text = bean.createDay
                return
            }
            // Glide is given a file URI built from the absolute path. A later bind of the same
            // view replaces the earlier request.
            Glide.with(view).load("file://" + bean.path).into(view.findViewById<ImageView>(R.id.image)!!)
            view.findViewById<TextView>(R.id.name)!!.text = bean.path.substringAfterLast('/')
            val check = view.findViewById<CheckBox>(R.id.checkbox)!!
            check.visibility = if (selectMode) View.VISIBLE else View.GONE
            check.isChecked = bean.path in selected
            view.setOnClickListener {
                if (selectMode) {
                    // Toggles the file: remove returns false when the path was absent, and the
                    // path is then added. An emptied selection leaves selectMode on.
                    if (!selected.remove(bean.path)) selected.add(bean.path)
                    notifyItemChanged(holder.adapterPosition)
                } else {
                    // The viewer gets the files without headers. The index is found by
                    // LocalFileBean.equals, which compares every field.
                    val list = files()
                    LocalMediaPlayerActivity.start(requireActivity(), list.indexOf(bean), list, mediaType, true)
                }
            }
            view.setOnLongClickListener {
                selectMode = true
                selected.add(bean.path)
                // A full refresh, so every row shows its checkbox.
                notifyDataSetChanged()
                true
            }
        }
    }
}
