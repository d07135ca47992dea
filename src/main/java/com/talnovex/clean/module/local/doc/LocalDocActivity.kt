/*
 * Shows local documents in a list split by day headers, with a row of date entries above it that
 * filters the files, and lets the user select files to back up to the cloud or to drop from the
 * list. DocViewModel loads files and dates, and its LiveData callbacks feed onFileListLoaded and
 * onDateListLoaded, which fill the two adapters. onUploadState and onDeleteDone react to the
 * upload and removal results. Selection runs through edit mode in LocalDocAdapter: a click enters
 * it and shows the bottom bar, and exitEditMode or back leaves it. dateList and selectedDate are
 * shared by the date filter and the removal code, which keeps date entries in step with the file
 * rows.
 */
package com.talnovex.clean.module.local.doc

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.jay.widget.StickyHeadersLinearLayoutManager
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity as StateActivity
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.cloud.CloudPayActivity
import com.talnovex.clean.module.cloud.bean.DateInfo
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.local.doc.mv.DocViewModel
import com.talnovex.clean.module.local.event.UpdateCacheEvent
import com.talnovex.clean.module.base.SpaceItemDecoration as GridSpacingItemDecoration
import com.talnovex.clean.databinding.ActivityLocalDocBinding
import com.talnovex.clean.utils.TimeUtils as DateUtils
import com.talnovex.clean.utils.FileUtils as FileTypeDetector
import com.talnovex.clean.utils.MyLog as Logger
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.widget.Dialog.CustomDialog as ImagePickerDialog
import com.talnovex.clean.module.local.doc.adapter.DateAdapter
import es.dmoral.toasty.Toasty
import java.util.Locale

/**
 * Receives date-entry clicks from DateAdapter and file clicks and opens from LocalDocAdapter.
 */
class LocalDocActivity : StateActivity(), DateAdapter.OnDateClickListener,
    LocalDocAdapter.OnFileListener {

    private lateinit var dataBinding: ActivityLocalDocBinding

    private val viewModel: DocViewModel by viewModels()
    /**
     * Date entries shown in dateRecycler; once onDateListLoaded has run, index 0 is the entry with
     * an empty original key that stands for all dates.
     */
    private var dateList = ArrayList<DateInfo>()

    private var dateAdapter: DateAdapter? = null
    /**
     * Original key of the active date filter; the empty string matches the index-0 entry, so a
     * repeat click on the active entry is skipped in onDateSelected.
     */
    private var selectedDate = ""
    private val localDocAdapter = LocalDocAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_local_doc)

        dataBinding.setActivity(this)

        val insetsController = ViewCompat.getWindowInsetsController(dataBinding.root)!!
        insetsController.isAppearanceLightStatusBars = true

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(getString(R.string.cache_other))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val rootLayout: ConstraintLayout = dataBinding.rootLayout

        //init state view
        initStateView(rootLayout)

        initRecycler()

        // Loading starts before the observers are attached; LiveData hands its latest value to
        // each observer when it is registered, so an early result is still delivered.
        viewModel.loadMediaFiles()

        viewModel.getFiles().observe(this) {
            onFileListLoaded(it)
        }

        viewModel.getDateInfos().observe(this) {
            onDateListLoaded(it)
        }

        viewModel.getUiState().observe(this) {
            onUploadState(it)
        }

        // onDeleteDone does not read the emitted number; the emission only signals that the
        // selected files should leave the list.
        viewModel.getTotalSize().observe(this) {
            onDeleteDone(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(UpdateCacheEvent(3))
    }

    override fun onRetry() {
        super.onRetry()
        viewModel.loadMediaFiles()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow goes through onBackPressed, so in edit mode it only leaves edit
        // mode instead of finishing.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun initRecycler() {
        // Header items built in bindFilesByDate stay pinned at the top while their day scrolls.
        val layoutManager = StickyHeadersLinearLayoutManager<LocalDocAdapter>(this)
        dataBinding.contentRecycler.setHasFixedSize(true)
        dataBinding.contentRecycler.layoutManager = layoutManager
        dataBinding.contentRecycler.addItemDecoration(GridSpacingItemDecoration(2))
        dataBinding.contentRecycler.adapter = localDocAdapter

        localDocAdapter.setOnFileListener(this)
    }

    private fun onFileListLoaded(fileList: ArrayList<LocalFileBean>) {
        // The rows are rebuilt from filesByMonth with the empty key, the same key that the
        // all-dates entry selects.
        val files = viewModel.filesByMonth("")
        if (files.isNotEmpty()) {
            bindFilesByDate(files)
        } else {
            getStateView().showEmpty()
        }
    }

    private fun onDateListLoaded(dates: ArrayList<DateInfo>) {
        if (dates.isEmpty()) return

        dateList = dates
        // The all-dates entry is put first only when the list does not already start with an empty
        // key, so a list that already has it gets no second copy.
        if (dates.first().original != "") {
            dateList.add(0, DateInfo("", "全部", "", true))
        }
        dateAdapter = DateAdapter(dateList, this)
        dataBinding.dateRecycler.adapter = dateAdapter
        dataBinding.dateRecycler.addItemDecoration(GridSpacingItemDecoration(2))
    }

    private fun onUploadState(state: BaseViewModel.UiState<*>) {
        dataBinding.backupButton.isEnabled = true
        dataBinding.backupButton.text = getString(R.string.backup_to_cloud)

        val tip: Toast
        // State 1 is success; its result is an Int where 0 means already uploaded, -1 means no
        // cloud space, and any other value is shown in the upload toast.
        if (state.state == 1) {
            val result = state.result as Int?
            if (result == 0) {
                tip = Toasty.warning(this, R.string.has_uploaded)
            } else if (result == -1) {
                showNoSpaceDialog(this)
                return
            } else {
                Toasty.info(
                    MyApplication.getContext(),
                    java.lang.String.format(Locale.CHINA, getString(R.string.add_upload_tip), result),
                    Toast.LENGTH_SHORT
                ).show()
                exitEditMode()
                return
            }
        } else {
            tip = Toasty.error(this, R.string.error_tip)
        }
        tip.show()
    }

    private fun onDeleteDone(success: Long) {
        // The selection is read before exitEditMode runs, and each file is removed with its own
        // adapter notifications.
        for (bean in localDocAdapter.getSelectedFiles()) {
            removeFileBean(bean)
        }
        exitEditMode()
    }

    override fun onEnterEditMode() {
        showBottomBar()
    }

    override fun onFileClick(position: Int, file: LocalFileBean) {
        if (!localDocAdapter.isEditMode()) {
            // Outside edit mode a click selects the file and shows the bottom bar; inside it the
            // click toggles the selection.
            localDocAdapter.setSelected(position, true)
            showBottomBar()
        } else {
            localDocAdapter.setSelected(position, !localDocAdapter.isSelected(position))
        }
    }

    override fun onFileOpen(position: Int, file: LocalFileBean) {
        FileTypeDetector.openFile(this, file.path)
    }

    override fun onDateSelected(date: DateInfo, position: Int) {
        // Position 0 is the all-dates entry and always maps to the empty key.
        val original = if (position == 0) "" else date.original
        if (selectedDate == original) return

        // Every entry is cleared, the old selected rows are redrawn, and only the entry equal to
        // the clicked one is marked and redrawn.
        for (i in dateList.indices) {
            val dateInfo = dateList[i]
            if (dateInfo.selected) {
                dateAdapter?.notifyItemChanged(i)
            }
            dateInfo.selected = false

            if (date == dateInfo) {
                dateInfo.selected = true
                dateAdapter?.notifyItemChanged(i)
            }
        }
        selectedDate = original
        bindFilesByDate(viewModel.filesByMonth(selectedDate))
    }

    private fun bindFilesByDate(fileList: ArrayList<LocalFileBean>) {
        localDocAdapter.clearData()
        // Starting from the adapter's last date after clearing, a header item with an empty path
        // and the bean's time is added before each bean whose createDay differs from the running
        // key. For example, files on days A, A, B give header A, file, file, header B, file.
        var fileMonth = localDocAdapter.getLastDate()
        var files = ArrayList<LocalFileBean>()
        for (bean in fileList) {
            if (bean.createDay != fileMonth) {
                // header item for a new day
                files.add(LocalFileBean("", bean.time))
                fileMonth = DateUtils.date(bean.time)
            }
            files.add(bean)
        }
        localDocAdapter.addData(files)
    }

    private fun showNoSpaceDialog(context: Context) {
        val builder = ImagePickerDialog.Builder(context)
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non))
        builder.setTitle(R.string.tip)
        builder.setPositiveButton(getString(R.string.buy_cloud_disk)) { dialog, which ->
            onBuyClick(context, dialog, which)
        }
        builder.create().show()
    }

    private fun onBuyClick(context: Context, dialog: DialogInterface, which: Int) {
        val intent = Intent(context, CloudPayActivity::class.java)
        startActivity(intent)
        dialog.dismiss()
    }

    /**
     * Only hands the selection to the view model; rows are taken out of the list later in
     * onDeleteDone.
     */
    fun deleteSelected() {
        val selected = localDocAdapter.getSelectedFiles()
        viewModel.backupFiles(selected)
    }

    override fun onBackPressed() {
        if (localDocAdapter.isEditMode()) {
            exitEditMode()
        } else {
            finish()
        }
    }

    private fun exitEditMode() {
        localDocAdapter.setEditMode(false)
        // Every row is redrawn so selection marks disappear with edit mode.
        localDocAdapter.notifyItemRangeChanged(0, localDocAdapter.itemCount)
        hideBottomBar()
    }

    fun showBottomBar() {
        dataBinding.bottomBar.visibility = View.VISIBLE
    }

    fun hideBottomBar() {
        dataBinding.bottomBar.visibility = View.GONE
    }

    fun startBackup() {
        // The button stays disabled until onUploadState restores it, so the same selection is not
        // submitted twice while an upload runs.
        dataBinding.backupButton.isEnabled = false
        dataBinding.backupButton.text = getString(R.string.backup_to_cloud) + "..."

        val selected = localDocAdapter.getSelectedFiles()
        viewModel.uploadBackup(selected)
    }

    private fun removeFileBean(bean: LocalFileBean) {
        val i = indexOfFile(bean)
        if (i < 0) return

        val deleteMonth = bean.createMonth

        Logger.d("LocalImageFragment", "delete month: $deleteMonth  pos: $i")
        var tipSource = ""
        // A file alone in its group has its header directly above it at i-1.
        if (localDocAdapter.isSingleInGroup(i)) {
            //will delete month,remove month header
            localDocAdapter.dataList.removeAt(i - 1)
            localDocAdapter.dataList.removeAt(i - 1)
            if (localDocAdapter.dataList.isNotEmpty()) {
                //有其他文件
                localDocAdapter.notifyItemRangeRemoved(i - 1, 2)
                localDocAdapter.notifyItemRangeChanged(0, dateList.size)
                // After the removal, index i-1 holds the row that followed the removed pair and
                // i-2 the row that preceded it; a missing neighbor counts as an empty month.
                var nextMonth = if (localDocAdapter.dataList.size > i - 1) {
                    localDocAdapter.dataList[i - 1].createMonth
                } else {
                    ""
                }
                var preMonth = if (i - 1 > 0) localDocAdapter.dataList[i - 2].createMonth else ""
                // If a neighbor still belongs to the deleted file's month, that month keeps its
                // date entry.
                if (deleteMonth == nextMonth || deleteMonth == preMonth) return

                tipSource = "delete month from date list not empty"
            } else {
                //无其他文件
                tipSource = "delete month from date list empty"
            }
            Logger.d("LocalImageFragment", tipSource)
            // Reached both when other rows remain but no neighbor shares the month and when the
            // list is now empty.
            removeDateHeader(deleteMonth)
        } else {
            //remove the file
            Logger.d("LocalImageFragment", "no delete month ")
            localDocAdapter.dataList.removeAt(i)
            localDocAdapter.notifyItemRemoved(i)
            localDocAdapter.notifyItemRangeChanged(0, dateList.size)
        }
    }

    private fun removeDateHeader(month: String) {
        val i = indexOfDate(month)
        // indexOfDate returns 0 when no entry matches the month.
        dateList.removeAt(i)
        // A size of 1 means only the all-dates entry is left, so the empty state replaces both
        // lists.
        if (dateList.size == 1) {
            getStateView().showEmpty()
            dataBinding.contentRecycler.visibility = View.GONE
            dataBinding.dateRecycler.visibility = View.GONE
        } else if (dateList.size > 0) {
            dateAdapter?.notifyItemRemoved(i)
            dateAdapter?.notifyItemRangeChanged(0, dateList.size)
            // Selecting entry 0 rebuilds the list with all files; if the empty key is already
            // active, onDateSelected returns early and the adapter keeps its in-place edits.
            onDateSelected(dateList[0], 0)
        }
    }

    private fun indexOfDate(dateSource: String): Int {
        dateList.indices.forEach {
            if (dateList[it].original == dateSource) return it
        }
        // With no match the index of the first entry is returned.
        return 0
    }

    private fun indexOfFile(file: LocalFileBean): Int {
        // The loop does not stop at a match, so the last row with the same path wins; -1 means the
        // file is not shown.
        var i = -1
        localDocAdapter.dataList.forEachIndexed { index, bean ->
            if (bean.path == file.path) {
                i = index
            }
        }
        return i
    }

}
