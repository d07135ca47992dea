/*
 * Shows duplicate images in a grid grouped under sticky headers and lets the user select and
 * delete them. The view model loads the list. The activity observes its LiveData and hands the
 * results to the adapter. Deleting needs a positive "userType" in shared prefs; without it the
 * user is sent to log in or buy VIP. A payment result then arrives over EventBus and finishes the
 * pending delete. The public removeImage and removeThumbnail update the grid; removeImage also
 * deletes the file and, on an executor thread, its database row.
 */
package com.talnovex.clean.module.deduplicate

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.jay.widget.StickyHeadersGridLayoutManager
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.bean.ImageInfo
import com.talnovex.clean.module.base.SpaceItemDecoration as GridSpacingItemDecoration
import com.talnovex.clean.databinding.ActivityDeduplicateBinding
import com.talnovex.clean.utils.ThreadPoolUtils as ExecutorHolder
import com.talnovex.clean.utils.Analytics as FileNameHelper
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.clean.CloudFileManager

class DeduplicateActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DeduplicateActivity::class.java))
        }
    }

    private val viewModel: DeduplicateViewModel by viewModels()
    private var previewFragment: PreviewFragment? = null
    private lateinit var localThumbAdapter: LocalThumbAdapter
    private lateinit var binding: ActivityDeduplicateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_deduplicate)
        ViewCompat.getWindowInsetsController(binding.root)!!.isAppearanceLightStatusBars = true
        // EventBus throws if the same subscriber is registered twice, so the check makes repeated
        // onCreate calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The adapter must exist before observeData runs, because observeData's setupRecyclerView
        // attaches it and its observers call it.
        localThumbAdapter = LocalThumbAdapter(viewModel.getImageList())
        observeData()
        setupListeners()
        initStateView(binding.contentRecycler)
        viewModel.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun observeData() {
        Logger.d("DeduplicateActivity", "observe")
        setupRecyclerView()
        viewModel.getImageListData().observe(this) { thumbBeans ->
            getStateView().showContent()
            localThumbAdapter.setData(thumbBeans)
        }
        // A non-empty list with true shows the delete bar and hides the progress bar, and false
        // does the reverse. An empty list with true shows the empty view. An empty list with false
        // changes nothing.
        viewModel.getLoadState().observe(this) { scanning ->
            val size = viewModel.getImageList().size
            if (size > 0) {
                binding.progressBar.setVisibility(if (scanning) View.GONE else View.VISIBLE)
                binding.deleteLayout.setVisibility(if (scanning) View.VISIBLE else View.GONE)
                getStateView().showContent()
            } else if (scanning) {
                binding.progressBar.setVisibility(View.GONE)
                binding.deleteLayout.setVisibility(View.GONE)
                Logger.d("DeduplicateActivity", "observe showEmpty")
                getStateView().showEmpty()
            }
        }
    }

    private fun setupRecyclerView() {
        val lm: GridLayoutManager = StickyHeadersGridLayoutManager<LocalThumbAdapter>(this, 4)
        lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers fill a whole row of the 4-column grid, and images take one cell each.
                return if (localThumbAdapter.isHeader(position)) 4 else 1 // Header spans 4 columns
            }
        })
        binding.contentRecycler.setHasFixedSize(true)
        binding.contentRecycler.setLayoutManager(lm)
        binding.contentRecycler.addItemDecoration(GridSpacingItemDecoration(2))
        binding.contentRecycler.setAdapter(localThumbAdapter)
        localThumbAdapter.setListener(object : LocalThumbAdapter.Listener {
            override fun onItemClick(position: Int, data: ImageInfo, view: ImageView) {
                // Maps the adapter position, which counts headers, to an index among entries whose
                // file path is non-empty. For [header, img, img, header, img] at position 4,
                // imgCount goes -1→0→1→2, so index is 2.
                var index = -1
                var imgCount = -1
                if (position >= 0) {
                    for (i in 0..position) {
                        if (viewModel.getImageList()[i].file.path != "") {
                            imgCount++
                        }
                        if (i == position) {
                            index = imgCount
                        }
                    }
                }
                // A click on a leading header leaves index at -1, so it falls back to the first
                // image.
                index = if (index >= 0) index else 0
                showPreview(index)
            }

            override fun onSelectChanged(hasSelect: Boolean) {
                binding.deleteButton.setEnabled(hasSelect)
            }
        })
    }

    private fun setupListeners() {
        binding.autoSelect.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FileNameHelper.report("deduplicate_auto_select")
            // Unchecking clears every selection, including ones made by hand.
            if (isChecked) {
                localThumbAdapter.autoSelect()
                binding.deleteButton.setEnabled(localThumbAdapter.getSelectCount() > 0)
            } else {
                localThumbAdapter.clearSelect()
                binding.deleteButton.setEnabled(false)
            }
        }
        binding.deleteButton.setOnClickListener(View.OnClickListener {
            FileNameHelper.report("deduplicate_delete")
            val userType = SharedPrefs.get(MyApplication.getContext(), "userType", 0) as Int
            // Paid users delete at once. Others are routed to buyVip, and users who are not logged
            // in get buyVip as the callback passed to toLogin.
            if (userType > 0) {
                localThumbAdapter.deleteSelected()
            } else {
                if (LoginUtils.isLogin()) {
                    FileNameHelper.report("deduplicate_to_buy_vip")
                    buyVip()
                } else {
                    toLogin {
                        FileNameHelper.report("deduplicate_to_buy_vip")
                        buyVip()
                    }
                }
            }
        })
    }

    private fun showPreview(position: Int) {
        // An existing fragment found by its tag is reused. In that case newInstance's position is
        // not applied, so runOnCommit sets the position for both cases.
        previewFragment = supportFragmentManager.findFragmentByTag("preview") as PreviewFragment?
        if (previewFragment == null) {
            previewFragment = PreviewFragment.newInstance(position)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.image_preview, previewFragment!!, "preview")
            .runOnCommit {
                // The overlay is shown only after the commit, once the fragment is attached. Its
                // status bar uses light icons (appearance not light).
                binding.imagePreview.setVisibility(View.VISIBLE)
                val controller = ViewCompat.getWindowInsetsController(binding.root)!!
                controller.isAppearanceLightStatusBars = false
                previewFragment?.setPosition(position)
            }
            .commit()
    }

    override fun onBackPressed() {
        // Back first hides the preview overlay without removing the fragment, and restores dark
        // status bar icons. Only when the overlay is hidden does it leave the screen.
        if (binding.imagePreview.getVisibility() == View.VISIBLE) {
            binding.imagePreview.setVisibility(View.GONE)
            val controller = ViewCompat.getWindowInsetsController(binding.root)!!
            controller.isAppearanceLightStatusBars = true
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Read again on every resume, so the label changes after returning from a purchase or
        // login.
        val userType = SharedPrefs.get(MyApplication.getContext(), "userType", 0) as Int
        if (userType > 0) {
            binding.deleteButton.setText("删除")
        } else {
            binding.deleteButton.setText("开通VIP 删除")
        }
    }

    override fun onRetry() {
        super.onRetry()
        viewModel.loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent) {
        // Only payments whose source matches the custom_clean string count. The user is marked
        // paid (userType 1), and the selection that was waiting on the purchase is deleted on the
        // main thread.
        if (event.isOk && getString(R.string.custom_clean) == WXPayEntryActivity.paySource) {
            SharedPrefs.put(this, "userType", 1)
            localThumbAdapter.deleteSelected()
        }
    }

    fun removeImage(data: ImageInfo) {
        // A position of -1 means the image is no longer in the adapter. The grid is then left
        // alone, but the file and database deletes still run.
        val position = localThumbAdapter.getPosition(data)
        if (position > -1) {
            // The group header sits just before its item. Removing index position-1 twice drops
            // the header, then the item that has shifted into its place. For a header at 3 and
            // item at 4, index 3 is removed twice.
            if (localThumbAdapter.isOnlyItemInGroup(position)) {
                // Remove the group header together with its only item
                viewModel.getImageList().removeAt(position - 1)
                viewModel.getImageList().removeAt(position - 1)
                localThumbAdapter.notifyItemRangeRemoved(position - 1, 2)
            } else {
                // This branch removes through the adapter's list, while the one above edits
                // viewModel.getImageList(). Both are then notified on this adapter, so the two are
                // treated as one list.
                localThumbAdapter.getDataList().removeAt(position)
                localThumbAdapter.notifyItemRemoved(position)
            }
            // Rebinds every remaining row so that items whose positions shifted refresh their
            // bound state.
            localThumbAdapter.notifyItemRangeChanged(0, viewModel.getImageList().size)
        }

        CloudFileManager.getInstance().deleteFiles(listOf(data.file.path), null, false)

        // The database delete runs on the executor, off the main thread. It is not awaited.
        ExecutorHolder.getExecutor().submit {
            deleteFromDatabase(data)
        }
    }

    private fun deleteFromDatabase(data: ImageInfo) {
        val context = MyApplication.getContext()
        val thirdDao = DpDatabase.getDatabase(context).getThirdDao()
        thirdDao.deleteByPath(data.file.path)
    }

    fun removeThumbnail(data: ImageInfo) {
        val position = localThumbAdapter.getPosition(data)
        if (position > -1) {
            // Redraws just that cell, leaving the list unchanged.
            localThumbAdapter.notifyItemChanged(position)
        }
    }
}
