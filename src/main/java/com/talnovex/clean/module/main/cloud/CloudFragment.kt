/*
 * Two in-place lists drive the tab. dates feeds DateAdapter, files feeds the inner FileAdapter,
 * and every change is announced with notifyDataSetChanged. Control runs load, then fetchFolders,
 * showFolders, showDay and fetch, and the files observer appends each page. day, page, hasMore and
 * loading carry the paging state between the scroll listener, fetch and that observer. Selection
 * lives on the CloudFileBean items themselves, so the delete button and the checkboxes are worked
 * out again from files after every change. A delete here or in the viewer refetches the folders,
 * which keeps the current day while it still exists.
 */
package com.talnovex.clean.module.main.cloud

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent as LoginEvent
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.backup.list.UploadListActivity
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.cloud.BackupCloudActivity
import com.talnovex.clean.module.cloud.bean.DateInfo
import com.talnovex.clean.module.cloud.mv.CloudViewModel
import com.talnovex.clean.module.local.doc.adapter.DateAdapter
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import com.talnovex.clean.utils.CloudUrlHelper
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.UserUtils
import com.talnovex.clean.widget.Dialog.CustomDialog
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Cloud tab: signed out it offers the sign-in; signed in it lists the days that hold backed-up
 * images or videos ([CloudViewModel.fetchFolders]) and the chosen day's files, a page at a time
 * ([CloudViewModel.fetchFiles]). A tap opens the file in [CloudViewerFragment]; a long press
 * starts a selection that the delete button removes from the cloud. The quality button sets how
 * the backup queue uploads (MMKV `backup_quality`: 0 compressed, 1 original). A sign-in elsewhere
 * and the tab shown again load it anew.
 */
class CloudFragment : BaseFragment(), DateAdapter.OnDateClickListener {
    private val viewModel: CloudViewModel by viewModels()
    private val dates = ArrayList<DateInfo>()
    private val files = ArrayList<CloudFileBean>()
    /**
     * The adapter holds this same list object, so dates is only ever cleared and refilled, never
     * reassigned.
     */
    private val dateAdapter = DateAdapter(dates, this)
    private val fileAdapter = FileAdapter()
    /**
     * Either TYPE_IMAGE or TYPE_VIDEO. It is sent with every fetch and handed to the viewer, which
     * reads 2 as video.
     */
    private var fileType = TYPE_IMAGE
    /**
     * The original value of the shown day. It is null until a day is shown, and it is kept across
     * folder reloads so showFolders can choose that day again.
     */
    private var day: String? = null
    /**
     * Index of the last page asked for. The files observer reads 0 as a fresh list and anything
     * higher as an append.
     */
    private var page = 0
    /**
     * True only when the last page came back full. For example, 60 items means page + 1 may exist,
     * while 59 means the day is exhausted.
     */
    private var hasMore = false
    /**
     * Set by fetch and cleared by the files observer, so a burst of scroll callbacks asks for a
     * page only once.
     */
    private var loading = false
    private lateinit var deleteButton: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cloud, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val state = view.findViewById<TextView>(R.id.cloud_state)!!
        val login = view.findViewById<View>(R.id.login)!!
        val lists = view.findViewById<View>(R.id.lists)!!
        deleteButton = view.findViewById(R.id.delete)!!
        view.findViewById<RecyclerView>(R.id.date_list)!!.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = dateAdapter
        }
        view.findViewById<RecyclerView>(R.id.file_list)!!.apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = fileAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires when the grid can no longer scroll down; only one further page is
                    // requested at a time.
                    if (!recyclerView.canScrollVertically(1) && hasMore && !loading) fetch(page + 1)
                }
            })
        }
        viewModel.getFolderLiveData().observe(viewLifecycleOwner) {
            when (it.state) {
                ApiState.LOADING -> state.setText(R.string.loading)
                // A null result counts as no folders, which hides the lists and shows cloud_empty.
                ApiState.SUCCESS -> showFolders(state, lists, it.result ?: arrayListOf())
                else -> state.text = getString(R.string.cloud_load_fail, it.error)
            }
        }
        viewModel.getFilesLiveData().observe(viewLifecycleOwner) {
            // Cleared on every answer, failed or not, so a later scroll can ask again.
            loading = false
            // On failure the grid keeps what it had, and only the status text changes.
            val result = it.result ?: return@observe state.setText(getString(R.string.cloud_load_fail, it.error))
            // The page asked for tells a fresh list.
            if (page == 0) files.clear()
            files.addAll(result.second)
            // A page shorter than PAGE_SIZE ends the paging for this day.
            hasMore = result.second.size == PAGE_SIZE
            fileAdapter.notifyDataSetChanged()
            updateDeleteButton()
        }
        viewModel.getDeleteStateLiveData().observe(viewLifecycleOwner) {
            // 0 means the delete worked. Refetching the folders redraws the days and, through
            // showDay, reloads the current day from page 0.
            if (it == 0) viewModel.fetchFolders(fileType)
            else ToastUtils.makeText(requireContext(), R.string.error_tip).show()
        }
        deleteButton.setOnClickListener {
            CustomDialog.Builder(requireContext())
                .setMessage("\t\t" + getString(R.string.delete_confirm))
                .setTitle(R.string.tip)
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.sure)) { dialog, _ ->
                    dialog.dismiss()
                    // Only the selected items are sent; the outcome arrives through
                    // getDeleteStateLiveData above.
                    viewModel.deleteFiles(files.filter { it.isSelected })
                }.create().show()
        }
        view.findViewById<RadioGroup>(R.id.type_group)!!.setOnCheckedChangeListener { _, id ->
            fileType = if (id == R.id.type_video) TYPE_VIDEO else TYPE_IMAGE
            // The chosen day belongs to the other type, so it is dropped and showFolders falls
            // back to the first day.
            day = null
            load(state, login, lists)
        }
        view.findViewById<View>(R.id.quality)!!.setOnClickListener { showQualityDialog() }
        // A file deleted in the viewer leaves the lists behind it.
        childFragmentManager.setFragmentResultListener(CloudViewerFragment.DELETED, viewLifecycleOwner) { _, _ ->
            viewModel.fetchFolders(fileType)
        }
        // The block handed to toLogin reloads the tab.
        login.setOnClickListener { toLogin { load(state, login, lists) } }
        // The cloud overview needs the signed-in user: signed out it asks for the sign-in first.
        view.findViewById<View>(R.id.cloud_overview)!!.setOnClickListener {
            if (UserUtils.isLogin()) {
                startActivity(Intent(requireContext(), BackupCloudActivity::class.java))
            } else {
                toLogin { startActivity(Intent(requireContext(), BackupCloudActivity::class.java)) }
            }
        }
        view.findViewById<View>(R.id.upload_list)!!.setOnClickListener { UploadListActivity.launch(requireContext()) }
        // Sign-in is read again on every load, so this first call and each reload decide afresh.
        load(state, login, lists)
        // Registered here and unregistered in onDestroyView, so login events only arrive while the
        // views that reload looks up exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun reload() {
        // With no view there is nothing to update; the next onViewCreated loads anyway.
        val view = view ?: return
        load(view.findViewById(R.id.cloud_state)!!, view.findViewById(R.id.login)!!, view.findViewById(R.id.lists)!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) = reload()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) reload()
    }

    /**
     * The lists stay hidden until folders arrive. Signed out, nothing is fetched and the status
     * text asks for the sign-in.
     */
    private fun load(state: TextView, login: View, lists: View) {
        val signedIn = UserUtils.isLogin()
        login.visibility = if (signedIn) View.GONE else View.VISIBLE
        lists.visibility = View.GONE
        if (signedIn) {
            viewModel.fetchFolders(fileType)
        } else {
            state.setText(R.string.cloud_login_tip)
        }
    }

    /** The days of the cloud; the day shown before stays chosen while it is there, else the first. */
    private fun showFolders(state: TextView, lists: View, folders: List<String>) {
        dates.clear()
        // Each folder name fills the first two DateInfo values; days are matched later through
        // original.
        folders.forEach { dates.add(DateInfo(it, it, "")) }
        lists.visibility = if (dates.isEmpty()) View.GONE else View.VISIBLE
        state.text = if (dates.isEmpty()) getString(R.string.cloud_empty) else getString(R.string.cloud_days, dates.size)
        showDay(dates.firstOrNull { it.original == day } ?: dates.firstOrNull())
    }

    override fun onDateSelected(date: DateInfo, position: Int) = showDay(date)

    /** Marks the chosen day and loads its first page; none chosen leaves the file list empty. */
    private fun showDay(chosen: DateInfo?) {
        // At most one day is marked selected, and none when chosen is null.
        dates.forEach { it.selected = it == chosen }
        dateAdapter.notifyDataSetChanged()
        day = chosen?.original
        // Clearing here drops the old day's files and their selection together, so the delete
        // button hides until new picks.
        files.clear()
        fileAdapter.notifyDataSetChanged()
        updateDeleteButton()
        if (chosen != null) fetch(0)
    }

    /**
     * The page is recorded before the request so the observer knows whether to replace the list or
     * append to it.
     */
    private fun fetch(page: Int) {
        this.page = page
        loading = true
        viewModel.fetchFiles(day!!, page, PAGE_SIZE, fileType)
    }

    private fun selecting() = files.any { it.isSelected }

    /**
     * Visible while at least one file is selected.
     */
    private fun updateDeleteButton() {
        deleteButton.visibility = if (selecting()) View.VISIBLE else View.GONE
    }

    /**
     * The first long press selects a file and turns every tile into selection mode; unselecting
     * the last file leaves that mode.
     */
    private fun toggle(position: Int) {
        files[position].isSelected = !files[position].isSelected
        fileAdapter.notifyDataSetChanged()
        updateDeleteButton()
    }

    private fun openViewer(position: Int) {
        // The viewer gets the loaded files, the tapped index and the next page number, so it pages
        // on from where the grid stopped. For example, with pages 0 and 1 loaded, the viewer asks
        // for page 2.
        childFragmentManager.beginTransaction()
            .add(R.id.viewer_container, CloudViewerFragment.newInstance(fileType, day!!, files, position, PAGE_SIZE, page + 1))
            .addToBackStack(null)
            .commit()
    }

    private fun showQualityDialog() {
        val group = layoutInflater.inflate(R.layout.backup_quality_dialog_layout, null) as RadioGroup
        val mmkv = MMKV.defaultMMKV()
        // A missing key reads as 0, the compressed choice; any nonzero value shows as original.
        group.check(if (mmkv.decodeInt("backup_quality", 0) == 0) R.id.quality_compress else R.id.quality_original)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.backup_quality)
            .setView(group)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                mmkv.encode("backup_quality", if (group.checkedRadioButtonId == R.id.quality_original) 1 else 0)
            }.show()
    }

    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_thumbnail, parent, false)) {}

        override fun getItemCount(): Int = files.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            Glide.with(this@CloudFragment)
                .load(CloudUrlHelper.getInstance().getDecryptUrl(CloudViewerFragment.CLOUD_HOST + file.thumbnail, file.thumbEncryptKey))
                .into(holder.itemView.findViewById<ImageView>(R.id.thumbnail)!!)
            holder.itemView.findViewById<CheckBox>(R.id.select)!!.apply {
                // Checkboxes appear on every tile while any file is selected, and hide on all of
                // them otherwise.
                visibility = if (selecting()) View.VISIBLE else View.GONE
                isChecked = file.isSelected
            }
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time, so the index matches the list as it is
                // then, not as it was at bind.
                if (selecting()) toggle(holder.adapterPosition) else openViewer(holder.adapterPosition)
            }
            holder.itemView.setOnLongClickListener { toggle(holder.adapterPosition); true }
        }
    }

    private companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        /**
         * Also decides hasMore: any page shorter than this is taken as the last.
         */
        const val PAGE_SIZE = 60
    }
}
