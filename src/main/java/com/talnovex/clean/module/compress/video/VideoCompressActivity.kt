/*
 * Lists candidate videos in a three-column grid, lets the user pick some, and queues the picked
 * ones for compression, with a trial counter for users whose userType is below 1.
 * CompressViewModel drives the screen: its getVideos LiveData fills the adapter, and its isDone
 * LiveData chooses between content and empty state. The adapter listener and the select-all
 * checkbox keep the compress button and the count and size labels in step with the selection.
 * startCompress writes to the database on a background executor, lowers the MMKV trial counter,
 * posts one AddWaitCompressEvent per video and then starts CompressService. This activity also
 * receives those events through EventBus, from onCreate until onDestroy.
 */
package com.talnovex.clean.module.compress.video

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.databinding.ActivityVideoCompressBinding
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.base.SpaceItemDecoration
import com.talnovex.clean.module.compress.CompressViewModel
import com.talnovex.clean.module.compress.event.AddWaitCompressEvent
import com.talnovex.clean.module.compress.list.CompressListActivity
import com.talnovex.clean.module.compressor.service.CompressService
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.player.LocalMediaPlayerActivity
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.compress.CompressFile
import com.talnovex.clean.repository.local.compress.VideoEntity
import com.talnovex.clean.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.talnovex.clean.module.compress.ImageSelectAdapter
import com.talnovex.clean.module.compress.CompressTaskManager
import com.talnovex.clean.utils.UserUtils as AccountUtils
import com.talnovex.clean.utils.Analytics
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.SPUtils as PreferenceUtils
import com.talnovex.clean.utils.Formatter as SizeFormatter
import com.talnovex.clean.utils.ThreadPoolUtils as TaskExecutor
import com.talnovex.clean.module.compress.MediaType
import com.talnovex.clean.widget.Dialog.CustomDialog as CommonDialog

class VideoCompressActivity : BaseActivity() {
    private lateinit var dataBinding: ActivityVideoCompressBinding
    private val viewModel by viewModels<CompressViewModel>()
    /**
     * The adapter starts empty. Items are added only by setData in the getVideos observer and
     * removed by removeByPath when an AddWaitCompressEvent arrives.
     */
    private val adapter = ImageSelectAdapter<VideoEntity>(mutableListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first; onEvent is the @Subscribe method it needs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_video_compress)
        // The !! throws if no insets controller is returned; a light status bar means dark status
        // bar icons.
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        dataBinding.titleBar.bindActivity(this)
        initStateView(dataBinding.contentRecycler)
        observeViewModel()
        viewModel.startVideoPolling()
        dataBinding.contentRecycler.setAdapter(adapter)
        dataBinding.contentRecycler.setLayoutManager(
            GridLayoutManager(
                this, 3, RecyclerView.VERTICAL, false
            )
        )
        dataBinding.contentRecycler.addItemDecoration(SpaceItemDecoration(2))
        setupFastScroll()
        setupListeners()

        // 设置初始状态
        stateView.showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消 Eventbus注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun setupFastScroll() {
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_scroll_thrumb, null)
        dataBinding.contentRecycler.fastScrollDelegate.setThumbDrawable(drawable)
        dataBinding.contentRecycler.fastScrollDelegate.setThumbSize(
            20,
            40
        )
        // With dynamic height off, the thumb keeps the size set above and does not scale with list
        // length.
        dataBinding.contentRecycler.fastScrollDelegate.setThumbDynamicHeight(false)
    }

    private fun setupListeners() {
        adapter.setListener(object : ImageSelectAdapter.Listener<VideoEntity> {
            override fun onSelectionUpdated() {
                dataBinding.compressButton.isEnabled = adapter.getSelectedCount() > 0
                updateSelectionInfo()
            }

            override fun onAllSelectedChanged(allSelected: Boolean) {
                // The compress button is enabled while any item is selected, full or partial
                // selection alike.
                dataBinding.compressButton.isEnabled = adapter.getSelectedCount() > 0
                updateSelectionInfo()
            }

            // The player gets every adapter item, not only the selected ones, and each entry is
            // flagged by whether CompressTaskManager already has its path queued.
            override fun onPreview(position: Int, imageInfo: VideoEntity, view: ImageView) {
                val mediaList = ArrayList<LocalFileBean>()
                var playIndex = 0
                for (i in adapter.list.indices) {
                    val fileItem = adapter.list[i]
                    val isWaitCompress = CompressTaskManager.getInstance()
                        .isQueued(fileItem.path)
                    mediaList.add(
                        LocalFileBean(
                            "",
                            fileItem.path,
                            0,
                            0,
                            isWaitCompress
                        )
                    )
                    // One entry is added per item, so playIndex equals position: tapping position
                    // 4 plays the fifth entry, index 4. If position matches no index, playback
                    // starts at 0.
                    if (i == position) {
                        playIndex = mediaList.size - 1
                    }
                }
                LocalMediaPlayerActivity.start(
                    this@VideoCompressActivity,
                    playIndex,
                    mediaList,
                    2,
                    true
                )
            }

        })
        // Unchecking always disables the button. Checking enables it only if selectAll selected
        // something, so an empty list keeps it disabled.
        dataBinding.selectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                adapter.selectAll()
                dataBinding.compressButton.isEnabled = adapter.getSelectedCount() > 0
            } else {
                adapter.clearSelection()
                dataBinding.compressButton.isEnabled = false
            }
            updateSelectionInfo()
        }

        dataBinding.compressButton.setOnClickListener {
            Analytics.logEvent("compress_vid")
            // The VIP dialog appears only for userType below 1 and only when the selection is
            // larger than the remaining trial count. With 10 remaining, picking 11 videos opens
            // the dialog and picking 10 compresses. Once the count reaches 0, any selection opens
            // it.
            if (adapter.getSelectedCount() > getCount()
                && getUserType() < 1
            ) {
                showVipDialog()
            } else {
                startCompress()
            }
        }
    }

    /**
     * This is the remaining trial count. It is 10 until first written, and startCompress lowers
     * it.
     */
    private fun getCount() =
        MMKV.defaultMMKV().getInt(
            "compress_video_try_count",
            10
        )

    /**
     * userType defaults to 0, and every check in this class treats values below 1 as needing the
     * trial counter.
     */
    private fun getUserType() = PreferenceUtils.get(MyApplication.getContext(), "userType", 0) as Int

    /**
     * The message depends on whether any trial count remains. If the user is not logged in, the
     * positive button goes through login and then reads userType again. Still below 1 leads to
     * buyVip; otherwise it compresses at once. Logged-in users go straight to buyVip without
     * compressing.
     */
    private fun showVipDialog() {
        val builder = CommonDialog.Builder(this)
        builder.setMessage(
            if (getCount() > 0) {
                "\t\t试用额度已不足，开通永久VIP解锁功能。"
            } else {
                "\t\t试用额度已用完，开通永久VIP解锁功能。"
            }
        )
        builder.setTitle(R.string.tip)
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.dismiss()
        }
        builder.setPositiveButton(getString(R.string.sure)) { dialog, which ->
            dialog.dismiss()
            if (!AccountUtils.isLogin()) {
                toLogin {
                    if (getUserType() < 1) {
                        Analytics.logEvent("compress_vid_buy_vip")
                        this@VideoCompressActivity.buyVip()
                    } else {
                        startCompress()
                    }
                }
            } else {
                this@VideoCompressActivity.buyVip()
            }
        }
        builder.create().show()
    }

    /**
     * Both labels hide when nothing is selected, so a zero count or size is never shown.
     */
    private fun updateSelectionInfo() {
        val count = adapter.getSelectedCount()
        dataBinding.selectNum.text = "已选择%d项".format(count)
        dataBinding.freeSize.text = "可释放%s空间".format(SizeFormatter.format(adapter.getSelectedSize()))
        if (count > 0) {
            dataBinding.selectNum.visibility = View.VISIBLE
            dataBinding.freeSize.visibility = View.VISIBLE
        } else {
            dataBinding.selectNum.visibility = View.GONE
            dataBinding.freeSize.visibility = View.GONE
        }
    }

    /**
     * This runs from onResume and after each compress, so the red trial line is refreshed whenever
     * the user returns to the screen. Users whose userType is 1 or more get an empty second title.
     */
    private fun updateTrialTitle() {
        val count = getCount()
        if (getUserType() < 1) {
            if (count > 0) {
                dataBinding.titleBar.setTitle2("可试压缩" + count + "个视频")
            } else {
                dataBinding.titleBar.setTitle2("已没有试用额度")
            }
            dataBinding.titleBar.setTitle2Color(
                ContextCompat.getColor(this, R.color.red_700)
            )
        } else {
            dataBinding.titleBar.setTitle2("")
        }
    }

    /**
     * The selection is read on the main thread before the work moves to the executor, and the loop
     * uses that list.
     */
    private fun startCompress() {
        val selectList = adapter.getSelectedList()
        if (selectList.isNotEmpty()) {
            TaskExecutor.getExecutor().execute {
                for (item in selectList) {
                    Logger.d(TAG, "Add video ${item.path} to compress")
                    // Each selected video is queued as a CompressFile tagged with the VIDEO
                    // ordinal and then removed from videoDao, so it drops out of the candidate
                    // list on the next poll.
                    DpDatabase.getInstance(MyApplication.getContext()).compressDao().insert(
                        CompressFile(
                            item.path, item.size, MediaType.VIDEO.ordinal
                        )
                    )
                    DpDatabase.getInstance(MyApplication.getContext()).videoDao().delete(
                        item
                    )
                    // This is posted from the executor thread. onEvent receives it on the main
                    // thread and removes the item from the grid.
                    EventBus.getDefault().post(AddWaitCompressEvent(item.path))
                }
                // The full selection size is subtracted no matter the userType, so the counter can
                // go below zero. For example, a VIP user with 10 remaining who compresses 15
                // leaves -5. For userType below 1, any value of 0 or less shows the no-trial
                // title.
                val mmkv = MMKV.defaultMMKV()
                val count2 = mmkv.getInt("compress_video_try_count", 10)
                mmkv.encode("compress_video_try_count", count2 - selectList.size)
                // Views can only be touched on the main thread, so the UI refresh and the service
                // start are posted back to it.
                runOnUiThread {
                    showToastTip()
                    updateSelectionInfo()
                    updateTrialTitle()
                    // startService can throw, for example when background service starts are not
                    // allowed. The failure is logged so the rows already queued stay as they are.
                    try {
                        val intent = Intent(this@VideoCompressActivity, CompressService::class.java)
                        startService(intent)
                        Logger.d(TAG, "Start compress service")
                    } catch (e: Exception) {
                        Logger.e(TAG, "StartService fail", e)
                    }
                }
            }
        } else {
            // Reached only when nothing is selected. The button is normally disabled in that case,
            // so this is mainly a guard.
            ToastUtils.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * MAIN delivery lets removeByPath change the adapter safely even though the event is posted
     * from the executor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddWaitCompressEvent) {
        adapter.removeByPath(event.path)
    }

    /**
     * Each getVideos emission replaces the whole adapter list. The progress bar and the delete
     * layout are shown only when the list is not empty.
     */
    private fun observeViewModel() {
        viewModel.getVideos.observe(this, Observer { images ->
            // 有数据时显示内容
            stateView.showContent()
            adapter.setData(images)
            if (adapter.getItemCount() > 0) {
                dataBinding.titleBar.setProgressVisible(true)
                dataBinding.deleteLayout.visibility = View.VISIBLE
            }
        })

        // With items: the progress bar is hidden and the delete layout is shown only once isDone
        // is true. With no items and isDone true: the empty state is shown. With no items and
        // isDone false: nothing changes, so loading stays.
        viewModel.isDone.observe(this, Observer { isDone ->
            val count = adapter.getItemCount()
            if (count > 0) {
                dataBinding.titleBar.setProgressVisible(false)
                dataBinding.deleteLayout.visibility = if (isDone) View.VISIBLE else View.GONE
                stateView.showContent()
                val mmkv = MMKV.defaultMMKV()
                if (!mmkv.getBoolean("has_compress_video_tip", false)) {
                    val builder = CommonDialog.Builder(this)
                    builder.setMessage("自研视频高保真压缩算法，只压缩视频占用空间大小，视频分辨率、摄影时间、位置等元信息全部完整保留。")
                    builder.setTitle("视频压缩技术")
                    builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
                        dialog.dismiss()
                    }
                    builder.create().show()
                    // The flag is stored in MMKV, so the introduction dialog appears only once,
                    // until that storage is cleared.
                    mmkv.encode("has_compress_video_tip", true)
                }
            } else if (isDone) {
                dataBinding.titleBar.setProgressVisible(false)
                dataBinding.deleteLayout.visibility = View.GONE
                Logger.d(TAG, "observe showEmpty")
                stateView.showEmpty()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        updateTrialTitle()
    }

    /**
     * The banner hides itself 2000 ms after it appears. Its action opens CompressListActivity, and
     * the click listener is set again on each call.
     */
    private fun showToastTip() {
        dataBinding.toastRoot.visibility = View.VISIBLE
        dataBinding.toastAction.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        dataBinding.toastRoot.postDelayed({
            dataBinding.toastRoot.visibility = View.GONE
        }, 2000)
        dataBinding.toastAction.setOnClickListener {
            CompressListActivity.start(this)
        }
    }

    companion object {
        private const val TAG = "VideoCompressActivity"

        /**
         * Starts the activity with a plain explicit intent that carries no extras.
         */
        fun launch(context: Context) {
            val intent = Intent(context, VideoCompressActivity::class.java)
            context.startActivity(intent)
        }
    }

}
