/*
 * Shows a three-column grid of images delivered by a polling view model, lets the user select
 * some, and queues them for compression while charging a trial quota stored in MMKV under
 * "compress_img_try_count" (default 10). onCreate wires observers, adapter and listeners, then
 * shows a loading state; image and done updates from the view model switch the state view to
 * content or empty. The compress button either opens the trial dialog or calls startCompress.
 * startCompress records each image as a CompressFile, removes it from the image table, posts an
 * AddWaitCompressEvent, lowers the quota, then starts CompressService. This activity subscribes to
 * the same events, so each queued image leaves the grid.
 */
package com.talnovex.clean.module.compress.image

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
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
import com.talnovex.clean.repository.local.compress.ImageEntity
import com.talnovex.clean.module.compress.ImageSelectAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.talnovex.clean.module.compress.CompressTaskManager
import com.talnovex.clean.databinding.ActivityImageCompressBinding
import com.talnovex.clean.utils.Analytics
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.SPUtils as SpUtils
import com.talnovex.clean.utils.Formatter as SizeFormatter
import com.talnovex.clean.utils.ThreadPoolUtils as ThreadPool
import com.talnovex.clean.utils.UserUtils as VipUtils
import com.talnovex.clean.module.compress.MediaType
import com.talnovex.clean.widget.Dialog.CustomDialog as CommonDialog
import com.talnovex.clean.utils.ToastUtils

class ImageCompressActivity : BaseActivity() {

    private val viewModel: CompressViewModel by viewModels()
    /**
     * Starts empty and is filled by onImagesChanged; it owns the selection state read by
     * refreshSelection, startCompress and the button listeners.
     */
    private var adapter = ImageSelectAdapter<ImageEntity>(ArrayList())
    private lateinit var dataBinding: ActivityImageCompressBinding

    companion object Launcher {

        fun start(context: Context) {
            context.startActivity(Intent(context, ImageCompressActivity::class.java))
        }
    }

    /**
     * The hide is posted on toastRoot, so the banner disappears on the main thread 2000 ms after
     * each call; the link opens the compression list.
     */
    private fun showToastTip() {
        dataBinding.toastRoot.visibility = View.VISIBLE
        dataBinding.toastLink.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        dataBinding.toastRoot.postDelayed({ hideToastTip() }, 2000)
        dataBinding.toastLink.setOnClickListener {
            CompressListActivity.start(this)
        }
    }

    private fun hideToastTip() {
        dataBinding.toastRoot.visibility = View.GONE
    }

    /**
     * The caller reaches this only when the selection exceeds the quota, so a positive tryCount
     * means some quota is left but not enough, while zero or below means none is left.
     */
    private fun showTrialDialog() {
        val builder: CommonDialog.Builder = CommonDialog.Builder(this)
        val tryCount =
            MMKV.defaultMMKV().getInt("compress_img_try_count", 10)
        val content: String
        if (tryCount > 0) {
            content = "\t\t试用额度已不足，开通永久VIP解锁功能。"
        } else {
            content = "\t\t试用额度已用完，开通永久VIP解锁功能。"
        }
        builder.setMessage(content)
        builder.setTitle(R.string.tip)
        builder.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setPositiveButton(
            getString(R.string.sure)
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // Non-VIP users go through toLogin first, and the stored userType then picks between
            // buying VIP and compressing; VIP users go straight to buyVip.
            if (!VipUtils.isVip()) {
                toLogin {
                    // A userType below 1 marks a user bound by the trial quota, the same test used
                    // by updateTrialTitle and the compress button.
                    val userType = SpUtils.get(MyApplication.getContext(), "userType", 0) as Int
                    if (userType < 1) {
                        Analytics.onEvent("compress_img_buy_vip")
                        buyVip()
                    } else {
                        startCompress()
                    }
                }
            } else {
                buyVip()
            }
        }
        builder.create().show()
    }


    /**
     * Both labels are always refreshed, but they are only visible while at least one item is
     * selected, so an empty selection hides them.
     */
    private fun refreshSelection() {
        val selectNum = adapter.selectedCount
        val selectNumStr = String.format("已选择%d项", selectNum)
        dataBinding.selectNum.text = selectNumStr
        val selectedSize = adapter.selectedSize
        val format: String = SizeFormatter.format(selectedSize)
        val selectSizeStr = String.format("可释放%s空间", format)
        dataBinding.freeSize.text = selectSizeStr
        if (selectNum > 0) {
            dataBinding.selectNum.visibility = View.VISIBLE
            dataBinding.freeSize.visibility = View.VISIBLE
            return
        }
        dataBinding.selectNum.visibility = View.GONE
        dataBinding.freeSize.visibility = View.GONE
    }

    /**
     * Runs from onResume and after queuing, so the subtitle follows the quota as it changes; trial
     * users see the remaining count in red, other users get an empty subtitle.
     */
    private fun updateTrialTitle() {
        val tryCount =
            MMKV.defaultMMKV().getInt("compress_img_try_count", 10)
        val userType = SpUtils.get(MyApplication.getContext(), "userType", 0)
        if ((userType as Int) < 1) {
            if (tryCount > 0) {
                dataBinding.toolbar.setTitle2("可试压缩" + tryCount + "张照片")
            } else {
                dataBinding.toolbar.setTitle2("已没有试用额度")
            }
            dataBinding.toolbar.setTitle2Color(ContextCompat.getColor(this, R.color.red_700))
        } else {
            dataBinding.toolbar.setTitle2("")
        }
    }

    /**
     * The selection is read on the calling thread, while database writes and the quota update run
     * on the pool thread; UI work is posted back with runOnUiThread.
     */
    private fun startCompress() {
        val selectList = adapter.selectedList
        if (selectList.isNotEmpty()) {
            ThreadPool.getExecutor().execute {

                // For each image the order is insert into the compress table, delete from the
                // image table, then post the event that removes it from the grid on the main
                // thread.
                for (info in selectList) {
                    DpDatabase.getInstance(MyApplication.getContext()).compressDao().insert(
                        CompressFile(
                            info.path, info.size, MediaType.IMAGE.ordinal,
                        )
                    )
                    DpDatabase.getInstance(MyApplication.getContext()).imageDao().delete(info)
                    EventBus.getDefault().post(AddWaitCompressEvent(info.path))
                }

                // Each queued image consumes one unit of the trial quota
                val tryCount =
                    MMKV.defaultMMKV().getInt("compress_img_try_count", 10)
                MMKV.defaultMMKV().encode(
                    "compress_img_try_count",
                    tryCount - selectList.size
                )

                runOnUiThread {
                    showToastTip()
                    refreshSelection()
                    updateTrialTitle()
                    // A failure to start the service is only logged, so the banner, labels and
                    // title updates above still take effect.
                    try {
                        startService(
                            Intent(
                                this,
                                CompressService::class.java
                            )
                        )
                        Logger.i("BaseActivity", "Start compress service")
                    } catch (e: Exception) {
                        Logger.e("BaseActivity", "StartService fail", e)
                    }
                }
            }
        } else {
            ToastUtils.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fixes the fast-scroll thumb at 20 by 40 with a static height instead of one scaled to the
     * list length.
     */
    private fun setupFastScroll() {
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_scroll_thrumb, null)
        dataBinding.contentRecycler.getFastScrollDelegate().setThumbDrawable(drawable)
        dataBinding.contentRecycler.getFastScrollDelegate().setThumbSize(20, 40)
        dataBinding.contentRecycler.getFastScrollDelegate().setThumbDynamicHeight(false)
    }

    /**
     * Both observers are tied to this activity's lifecycle, so updates stop when it is destroyed.
     */
    private fun observeData() {
        viewModel.getImages.observe(this) { this.onImagesChanged(it) }
        viewModel.isDone.observe(this) { this.onDoneChanged(it) }
    }

    /**
     * Each emission replaces the adapter data; while items exist and polling may still be running,
     * the delete layout and toolbar progress are shown.
     */
    private fun onImagesChanged(videos: List<ImageEntity>) {
        stateView.showContent()
        adapter.setData(videos)
        if (adapter.itemCount > 0) {
            dataBinding.deleteLayout.visibility = View.VISIBLE
            dataBinding.toolbar.setProgressVisible(true)
        }
    }

    /**
     * With items, progress is hidden and the delete layout is shown only once loading is done;
     * with no items, nothing changes until done, so the empty state never appears mid-poll.
     */
    private fun onDoneChanged(done: Boolean) {
        if (adapter.itemCount > 0) {
            dataBinding.toolbar.setProgressVisible(false)
            dataBinding.deleteLayout.visibility = if (done) View.VISIBLE else View.GONE
            stateView.showContent()

            // The intro dialog is one-time: the flag is written right after the dialog is shown,
            // so later loads skip it.
            if (!MMKV.defaultMMKV().getBoolean("has_compress_img_tip", false)) {
                val dialog = CommonDialog.Builder(this)
                dialog.setMessage("自研图片高保真压缩算法，只压缩图片占用空间大小，图片尺寸、摄影时间、位置等元信息全部完整保留。")
                dialog.setTitle("图片压缩技术")
                dialog.setPositiveButton(getString(R.string.ok))
                { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                dialog.create().show()
                MMKV.defaultMMKV().encode("has_compress_img_tip", true)
            }

        } else {
            if (done) {
                dataBinding.toolbar.setProgressVisible(false)
                dataBinding.deleteLayout.visibility = View.GONE
                Logger.i("BaseActivity", "observe showEmpty")
                stateView.showEmpty()
            }
        }
    }

    private fun setupListeners() {
        adapter.setListener(object : ImageSelectAdapter.Listener<ImageEntity> {
            override fun onSelectionUpdated() {
                // The compress button is enabled only while at least one item is selected, in both
                // callbacks.
                dataBinding.compressButton.isEnabled = adapter.getSelectedCount() > 0
                refreshSelection()
            }

            override fun onAllSelectedChanged(allShoot: Boolean) {
                dataBinding.compressButton.isEnabled = adapter.getSelectedCount() > 0
                refreshSelection()
            }

            override fun onPreview(position: Int, imageInfo: ImageEntity, imageView: ImageView) {
                // One entry is added per adapter item, so selectIndex ends up equal to position;
                // for example, tapping the sixth item (position 5) opens the player at index 5.
                var selectIndex = 0
                val playList = ArrayList<LocalFileBean>()
                for (i in adapter.list.indices) {
                    // The last LocalFileBean argument is filled from whether CompressTaskManager
                    // has that path queued.
                    val finished = CompressTaskManager.getInstance().isQueued(adapter.list[i].path)
                    playList.add(
                        LocalFileBean("", adapter.list[i].path, 0, 0, finished)
                    )
                    if (i == position) {
                        selectIndex = playList.size - 1
                    }
                }
                LocalMediaPlayerActivity.start(this@ImageCompressActivity, selectIndex, playList, 1, true)
            }
        })
        // Checking selects every item; unchecking clears the selection and disables the button
        // without querying the adapter.
        dataBinding.selectAllCheck.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                adapter.selectAll()
                dataBinding.compressButton.isEnabled = adapter.selectedCount > 0
            } else {
                adapter.clearSelection()
                dataBinding.compressButton.isEnabled = false
            }
            refreshSelection()
        }
        dataBinding.compressButton.setOnClickListener {
            Analytics.onEvent("compress_img")
            val tryCount = MMKV.defaultMMKV().getInt("compress_img_try_count", 10)
            // The dialog appears only when the selection exceeds the quota for a trial user; with
            // a quota of 10, selecting 12 opens the dialog, while selecting 8, or any count for a
            // user with userType 1 or more, compresses directly.
            if (adapter.selectedCount > tryCount) {
                val userType = SpUtils.get(MyApplication.getContext(), "userType", 0) as Int
                if (userType < 1) {
                    showTrialDialog()
                    return@setOnClickListener
                }
            }
            startCompress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_image_compress)
        // The non-null assertion throws if no insets controller is available for the root view.
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        dataBinding.toolbar.bindActivity(this)
        initStateView(dataBinding.contentRecycler)
        observeData()
        // Polling starts after the observers are attached, and results reach the adapter that is
        // set just below.
        viewModel.startImagePolling()
        dataBinding.contentRecycler.adapter = adapter
        dataBinding.contentRecycler.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        dataBinding.contentRecycler.addItemDecoration(SpaceItemDecoration(2))
        setupFastScroll()
        setupListeners()
        // Loading is shown last; the first image or done update replaces it with content or the
        // empty state.
        stateView.showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops AddWaitCompressEvent deliveries to a destroyed activity and its
        // adapter.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets removeByPath touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddWaitCompressEvent) {
        // Removes the queued image from the grid; paths not present in the adapter are left to
        // removeByPath.
        adapter.removeByPath(event.path)
    }

    override fun onResume() {
        super.onResume()
        updateTrialTitle()
    }

    override fun onRetry() {
        super.onRetry()
        // Retrying from the state view restarts the same polling used in onCreate, and the
        // observers already attached receive the new results.
        viewModel.startImagePolling()
    }
}
