/*
 * Shows a ranked list of files from FileRankViewModel and lets the user back files up, pause,
 * resume or cancel a backup, or delete them. Each emission of the view model's ranks goes to
 * showFiles, which installs a new FileRankAdapter and sums the video sizes still awaiting backup
 * for the batch button, while uiState turns upload results into toasts or a buy-cloud dialog.
 * Backup progress arrives as EventBus events on the main thread, subscribed between onCreate and
 * onDestroy; each handler finds the item by path, updates its fields and patches the visible row
 * holder directly. Per-row actions come through the ItemListener callback showItemMenu, whose menu
 * depends on the item's uploadState.
 */
package com.talnovex.clean.module.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.module.backup.event.BackupCompressProgressEvent
import com.talnovex.clean.module.backup.event.BackupProgressEvent
import com.talnovex.clean.module.backup.event.BeginUploadEvent
import com.talnovex.clean.module.backup.event.SuccessUploadEvent
import com.talnovex.clean.module.base.BaseActivity as BaseRankActivity
import com.talnovex.clean.module.cloud.CloudPayActivity
import com.talnovex.clean.module.rank.mv.FileRankViewModel
import com.talnovex.clean.repository.remote.bean.rank.FileRank
import com.talnovex.clean.databinding.ActivityFileRankBinding
import com.talnovex.clean.sqlite.DatabaseHelper as DbManager
import com.flyco.dialog.widget.NormalListDialog
import com.flyco.dialog.entity.DialogMenuItem as MenuItem
import com.talnovex.clean.module.fileBrowse.bean.FileType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.talnovex.clean.module.clean.CloudFileManager as FileManager
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.ScreenUtils as ActivityUtils
import com.talnovex.clean.utils.FileUtils as FileTypeUtils
import com.talnovex.clean.utils.MyLog as LogUtils
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.Formatter as SizeUtils
import com.talnovex.clean.utils.Analytics as StatUtils
import com.talnovex.clean.widget.Dialog.CustomDialog as TipDialog
import java.util.Locale

class FileRankActivity : BaseRankActivity(), FileRankAdapter.ItemListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FileRankActivity::class.java))
        }
    }

    /**
     * Assigned in onCreate by setContentView; the observers and event handlers all read it, so
     * they rely on onCreate having run first.
     */
    private lateinit var dataBinding: ActivityFileRankBinding
    /**
     * Stays null until ranks first emits a non-empty list and is replaced by a new adapter on
     * every such emission, which is why every use goes through a safe call.
     */
    private var adapter: FileRankAdapter? = null
    private val viewModel: FileRankViewModel by viewModels()

    /** LiveData 观察 */
    private fun observeViewModel() {
        viewModel.ranks.observe(this) { files ->
            if (files.isNotEmpty()) {
                showFiles(files)
            } else {
                // An empty list only switches the state view to its empty screen; any adapter from
                // an earlier emission is left attached.
                stateView.showEmpty()
            }
        }

        viewModel.uiState.observe(this) { state ->
            val toast = if (state.state == 1) {
                // The result is cast to Int?: 0 shows the success toast, -1 opens the buy-cloud
                // dialog, and any other code becomes the format argument of add_upload_tip.
                when (val code = state.result as Int?) {
                    0 -> ToastUtils.success(this, R.string.has_uploaded)
                    -1 -> {
                        showBuyCloudDialog()
                        // Leaves the lambda before toast.show(), because this branch builds no
                        // toast.
                        return@observe
                    }
                    else -> ToastUtils.normal(
                        MyApplication.getContext(),
                        String.format(Locale.CHINA, getString(R.string.add_upload_tip), code),
                        Toast.LENGTH_SHORT
                    )
                }
            } else {
                ToastUtils.error(this, R.string.error_tip)
            }
            toast.show()
        }

        viewModel.uploading.observe(this) { uploading ->
            if (uploading) {
                // Only hides the layout when uploading turns true; a false value does not bring it
                // back, and only showFiles makes it visible.
                dataBinding.deleteLayout.visibility = View.GONE
            }
        }
    }

    /** 批量上传视频 */
    private fun uploadVideosInBatch() {
        // Uses the same filter as the size sum in showFiles (video with uploadState -1), so the
        // batch upload covers the files counted on the button; the list may be empty.
        val videosToUpload = ArrayList<FileRank>()
        viewModel.ranks.value?.forEach { file ->
            if (file.uploadState == -1 && file.fileType == FileType.VIDEO) {
                videosToUpload.add(file)
            }
        }
        StatUtils.onEvent("rank_batch_upload")

        if (LoginUtils.isLoggedIn()) {
            viewModel.uploadFiles(videosToUpload, true)
        } else {
            // When logged out, the upload is deferred into the login callback with the list
            // already collected at click time.
            toLogin {
                viewModel.uploadFiles(videosToUpload, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_file_rank)

        // Subscribing here, before loading starts, means progress events for rows are received
        // once the adapter exists; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        dataBinding.setActivity(this)

        // The !! throws if no insets controller is returned for the root view.
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.file_rank)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set up before observers attach and loading begins, since the ranks observer may call
        // stateView.showEmpty.
        initStateView(dataBinding.rootLayout)
        observeViewModel()

        viewModel.loadTopFiles()
        dataBinding.backupButton.setOnClickListener {
            uploadVideosInBatch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun isAutoUploadEnabled(): Boolean {
        // Reads the upload_setting row from app_setting.db; only the exact string "open" returns
        // true, and null or any other value gives false.
        val value = DbManager.getInstance()
            .queryString("app_setting.db", "select value from app_setting where key = ?", arrayOf("upload_setting"))
        LogUtils.d("FileRankActivity", "uploadSetting: $value")
        return "open" == value
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SuccessUploadEvent) {
        // Becomes -1 when there is no adapter or the path is not in the list, so events for other
        // files are ignored.
        val position = adapter?.getPositionByPath(event.path) ?: -1
        if (position >= 0) {
            // Sets uploadState to 4, the state for which showItemMenu offers deleting the
            // original; with auto upload on the row is removed, otherwise it is redrawn.
            adapter?.getItemByPath(event.path)?.apply { uploadState = 4 }
            if (isAutoUploadEnabled()) {
                adapter?.removeItem(position)
            } else {
                adapter?.notifyItemChanged(position)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BackupProgressEvent) {
        // apply on the nullable result returns the item itself or null; progress is stored on the
        // item even if its row is not on screen.
        val file = adapter?.getItemByPath(event.path).apply { if (this != null) this.progress = event.per }
        if (file != null) {
            val pos = adapter?.getPositionByPath(event.path) ?: 0
            // Returns null for rows not currently laid out, so only visible rows are updated here.
            val holder = dataBinding.rankList.findViewHolderForAdapterPosition(pos) as FileRankAdapter.ViewHolder?
            if (holder != null && file.uploadState != -1 && file.uploadState != 2) {
                holder.dataBinding.videoProgress.progress = event.per
                holder.dataBinding.videoProgress.visibility = View.VISIBLE
                holder.dataBinding.compressTip.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BackupCompressProgressEvent) {
        val file = adapter?.getItemByPath(event.path).apply { if (this != null) this.progress = event.per }
        if (file != null) {
            val pos = adapter?.getPositionByPath(event.path) ?: 0
            val holder = dataBinding.rankList.findViewHolderForAdapterPosition(pos) as FileRankAdapter.ViewHolder?
            if (holder != null) {
                // An item with uploadState -1 hides both the bar and the compress tip; any other
                // state shows both with the compress percentage.
                if (file.uploadState != -1) {
                    holder.dataBinding.videoProgress.progress = event.per
                    holder.dataBinding.videoProgress.visibility = View.VISIBLE
                    holder.dataBinding.compressTip.visibility = View.VISIBLE
                } else {
                    holder.dataBinding.videoProgress.visibility = View.GONE
                    holder.dataBinding.compressTip.visibility = View.GONE
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BeginUploadEvent) {
        // Sets uploadState to 1, which makes showItemMenu offer pause and cancel, and restarts the
        // visible bar at 0.
        val file = adapter?.getItemByPath(event.path)?.apply { uploadState = 1 }
        if (file != null) {
            val pos = adapter?.getPositionByPath(event.path) ?: 0
            val holder = dataBinding.rankList.findViewHolderForAdapterPosition(pos) as FileRankAdapter.ViewHolder?
            if (holder != null) {
                holder.dataBinding.videoProgress.progress = 0
                holder.dataBinding.videoProgress.visibility = View.VISIBLE
            }
        }
    }

    private fun showFiles(files: ArrayList<FileRank>) {
        adapter = FileRankAdapter(files, this)
        dataBinding.rankList.adapter = adapter
        // Sums sizes only of video items with uploadState -1; when the sum is 0 the layout's
        // visibility and the button text are left as they were.
        var size: Long = 0
        files.forEach { file ->
            if (file.fileType == FileType.VIDEO && file.uploadState == -1) {
                size += file.size
            }
        }
        if (size > 0) {
            dataBinding.deleteLayout.visibility = View.VISIBLE
            dataBinding.backupButton.text = String.format(
                "\u5907\u4efd\u5e76\u5220\u9664\u53ef\u817e\u51fa%s",
                SizeUtils.formatSize(size * 1000)
            )
        }
    }

    override fun onRetry() {
        super.onRetry()
        // Repeats the initial load, whose result again arrives through the ranks observer.
        viewModel.loadTopFiles()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun showItemMenu(position: Int, file: FileRank) {
        val menuItems = ArrayList<MenuItem>()
        // Menu by state: -1 gives backup (image, video or backupable types only) plus delete, 0
        // gives cancel, 1 pause and cancel, 2 resume and cancel, 4 a single delete entry, and any
        // other state an empty menu.
        when (file.uploadState) {
            -1 -> {
                if (file.fileType == FileType.IMAGE || file.fileType == FileType.VIDEO || FileTypeUtils.isBackupable(file.fileType)) {
                    menuItems.add(MenuItem("\u5907\u4efd\u6587\u4ef6", R.mipmap.ic_backup))
                }
                menuItems.add(MenuItem("\u5220\u9664", R.mipmap.d_delete))
            }
            0 -> menuItems.add(MenuItem("\u53d6\u6d88\u5907\u4efd", R.mipmap.ic_cancel_backup))
            1 -> {
                menuItems.add(MenuItem("\u6682\u505c\u5907\u4efd", R.mipmap.ic_upload_pause))
                menuItems.add(MenuItem("\u53d6\u6d88\u5907\u4efd", R.mipmap.ic_cancel_backup))
            }
            2 -> {
                menuItems.add(MenuItem("\u6062\u590d\u5907\u4efd", R.mipmap.ic_upload_resume))
                menuItems.add(MenuItem("\u53d6\u6d88\u5907\u4efd", R.mipmap.ic_cancel_backup))
            }
            4 -> menuItems.add(
                MenuItem(
                    "\u5220\u9664\u539f\u6587\u4ef6\uff08\u53ef\u91ca\u653e\u624b\u673a\u7a7a\u95f4\uff09",
                    R.mipmap.d_delete
                )
            )
        }

        val dialog = NormalListDialog(this, menuItems).cornerRadius(3f).titleTextSize_SP(16f).itemTextSize(14f)
        dialog.titleBgColor(this.resources.getColor(R.color.indigo_500))
        dialog.setOnOperItemClickL { _, _, index, _ ->
            dialog.dismiss()
            // Dispatch is by icon resource, not label, so both delete labels share d_delete and
            // every cancel entry shares ic_cancel_backup.
            when (menuItems[index].resId) {
                R.mipmap.ic_backup -> {
                    if (LoginUtils.isLoggedIn()) {
                        StatUtils.onEvent("rank_upload")
                        viewModel.uploadFiles(listOf(file))
                    } else {
                        toLogin {
                            StatUtils.onEvent("rank_upload")
                            viewModel.uploadFiles(listOf(file))
                        }
                    }
                }
                // Resume and pause take no path and act on the uploader as a whole, not only on
                // this file.
                R.mipmap.ic_upload_resume -> BackupManager.getInstance().getUploader().resumeUpload()
                R.mipmap.ic_upload_pause -> BackupManager.getInstance().getUploader().pauseUpload()
                R.mipmap.ic_cancel_backup -> {
                    BackupManager.getInstance().getUploader().cancelUpload(file.path)
                    // The item is reset to -1 locally and its row redrawn, so the next menu offers
                    // backup again.
                    file.uploadState = -1
                    adapter?.notifyItemChanged(position)
                }
                R.mipmap.d_delete -> {
                    FileManager.getInstance().deleteFiles(listOf(file.path), null, false)
                    // Removes the row at the position captured when the menu opened.
                    adapter?.removeItem(position)
                }
            }
        }
        dialog.title(getString(R.string.choose)).show()
    }

    private fun showBuyCloudDialog() {
        // Returns without building a dialog when ActivityUtils.isAlive reports the activity is not
        // alive.
        if (!ActivityUtils.isAlive(this)) return
        val builder = TipDialog.Builder(this)
        builder.setMessage("\t\t${getString(R.string.cloud_space_is_non)}")
        builder.setTitle(R.string.tip)
        // The positive button opens CloudPayActivity and then dismisses the dialog.
        builder.setPositiveButton(getString(R.string.buy_cloud_disk)) { dialog, _ ->
            startActivity(Intent(this, CloudPayActivity::class.java))
            dialog.dismiss()
        }
        builder.create().show()
    }
}
