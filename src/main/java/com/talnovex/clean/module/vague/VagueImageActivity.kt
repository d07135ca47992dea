/*
 * Shows a four-column grid of blurry photos that the view model loads, and lets the user select
 * all of them, delete the selected ones, or open a full-screen preview. LiveData from
 * VagueImageViewModel fills ImageAdapter and switches between the progress bar, the delete bar and
 * the empty view. Deleting is gated on the stored "userType" value: users who are not members are
 * sent to buy VIP, after logging in first if needed. The preview fragment sits in the
 * image_preview container, which is toggled along with the status bar icon style.
 */
package com.talnovex.clean.module.vague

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
import com.talnovex.clean.module.clean.CloudFileManager
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.databinding.ActivityVagueImageBinding as UploadBinding
import com.talnovex.clean.module.base.SpaceItemDecoration as GridSpacingItemDecoration
import com.talnovex.clean.repository.local.bean.ImageInfo
import com.talnovex.clean.utils.ThreadPoolUtils as ExecutorHolder
import com.talnovex.clean.utils.Analytics as FileNameHelper
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.SPUtils as SharedPrefs

/**
 * 模糊照片展示页
 */
class VagueImageActivity : BaseActivity() {

    companion object {
        /**
         * Needs no extras because the view model loads all data itself.
         */
        fun start(context: Context) {
            val intent = Intent(context, VagueImageActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 数据绑定
     */
    private lateinit var dataBinding: UploadBinding

    /**
     * 视图模型
     */
    private val viewModel: VagueImageViewModel by viewModels()

    /**
     * 显示模糊，先放置空列表
     */
    private var imageAdapter: ImageAdapter = ImageAdapter(ArrayList())

    /**
     *  图片查看
     */
    private var previewFragment: ImagePreviewFragment? = null

    /**
     * 观察视图模型
     */
    private fun observeViewModel() {
        stateView.showContent()
        // Each emission replaces the adapter's whole list.
        viewModel.items.observe(this) {
            stateView.showContent()
            imageAdapter.data = it
        }
        // A true flag counts as loading finished: with items it shows the delete bar and hides the
        // progress bar, and with no items it shows the empty view. A false flag on an empty list
        // changes nothing.
        viewModel.loading.observe(this) {
            if (imageAdapter.itemCount > 0) {
                dataBinding.progressBar.visibility = if (!it) View.VISIBLE else View.GONE
                dataBinding.deleteLayout.visibility = if (it) View.VISIBLE else View.GONE
                stateView.showContent()
            } else { //如果拿完数据都没有模糊照片，则显示空提示
                if (it) {
                    dataBinding.progressBar.visibility = View.GONE
                    dataBinding.deleteLayout.visibility = View.GONE
                    Logger.log("BaseActivity", "observe showEmpty")
                    stateView.showEmpty()
                }
            }
        }
    }

    /**
     * 初始化listener
     */
    private fun initListeners() {
        imageAdapter.setListener(object : ImageAdapter.Listener {
            /**
             * 多选模式开启或关闭
             */
            override fun onSelectableChanged(selectable: Boolean) {
                dataBinding.deleteButton.isEnabled = selectable
            }

            /**
             * 照片被点击显示大图
             */
            override fun onImageClick(position: Int, imageInfo: ImageInfo, imageVIew: ImageView) {
                //计算出此条在大列表中的位置(注：需除去empty)
                var realPosition = -1
                for (index in 0..position) {
                    if (viewModel.imageList[index].path != "") realPosition++
                }
                if (realPosition < 0) realPosition = 0
                showPreviewFragment(realPosition)
            }
        })

        //全选
        dataBinding.selectAllCheckBox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            FileNameHelper.onEvent("vague_select")
            // The delete button is enabled only if something is actually selected, so selecting
            // all on an empty grid leaves it disabled.
            if (isChecked) {
                imageAdapter.selectAll()
                dataBinding.deleteButton.isEnabled = imageAdapter.selectedCount > 0
            } else {
                imageAdapter.unselectAll()
                dataBinding.deleteButton.isEnabled = false
            }
        }

        //删除所选
        dataBinding.deleteButton.setOnClickListener {
            FileNameHelper.onEvent("vague_delete")
            // A userType above 0 allows the delete. The same check in onResume sets the button
            // label, so the two must stay in step.
            val type = SharedPrefs.get(
                    MyApplication.getContext(),
                    "userType",
                    0
            ) as Int
            if (type > 0) {
                imageAdapter.deleteSelected()
            } else {
                //如果是游客或非会员，弹出登录/付费提示
                if (LoginUtils.isLoggedIn()) { //已登录
                    FileNameHelper.onEvent("vague_to_buy_vip")
                    buyVip()
                } else { //未登录
                    // After a successful login the user goes straight on to the VIP purchase. The
                    // delete itself is not retried.
                    toLogin {
                        FileNameHelper.onEvent("vague_to_buy_vip")
                        buyVip()
                    }
                }
            }
        }
    }

    /**
     * 显示图片预览
     */
    private fun showPreviewFragment(position: Int) {
        // Reuses a fragment already registered under the "preview" tag, so its newInstance
        // position may be stale. That is why showImage is called again with the new position after
        // commit.
        previewFragment = supportFragmentManager.findFragmentByTag("preview") as ImagePreviewFragment?
                ?: ImagePreviewFragment.newInstance(position)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.image_preview, previewFragment!!, "preview")
                .runOnCommit {
                    //获取到加载滑动窗口
                    dataBinding.imagePreview.visibility = View.VISIBLE
                    // Throws if no insets controller is available. Light status bar appearance is
                    // turned off while the preview covers the screen.
                    val controller = ViewCompat.getWindowInsetsController(dataBinding.root)!!
                    controller.isAppearanceLightStatusBars = false
                    previewFragment?.showImage(position)
                }
                .commit()
    }

    /**
     * 删除图片：移出列表、删除文件并从数据库中移除记录
     */
    fun removeImage(imageInfo: ImageInfo) {
        // Removes the item from the grid first, then deletes the file. The database row is deleted
        // on a pool thread so the call does not block the UI thread.
        val position = imageAdapter.getPosition(imageInfo)
        if (position > -1) {
            imageAdapter.dataList.removeAt(position)
            imageAdapter.notifyItemRemoved(position)
            // Rebinds the remaining items so that items whose position shifted show the right
            // index.
            imageAdapter.notifyItemRangeChanged(0, viewModel.imageList.size)
        }
        CloudFileManager.getInstance().deleteFiles(listOf(imageInfo.path), null, false)
        ExecutorHolder.getExecutor().submit {
            DpDatabase.getInstance(MyApplication.getContext()).getVagueImgDao().deleteByPath(imageInfo.path)
        }
    }

    /**
     * 刷新指定图片
     */
    fun refreshImage(imageInfo: ImageInfo) {
        // Does nothing if the image is no longer in the adapter.
        val position = imageAdapter.getPosition(imageInfo)
        if (position > -1) {
            imageAdapter.notifyItemChanged(position)
        }
    }

    /**
     * 用于处理预览返回情况
     */
    override fun onBackPressed() {
        // Back closes only the preview container. The fragment stays attached and is found again
        // by its tag next time.
        if (dataBinding.imagePreview.visibility == View.VISIBLE) {
            dataBinding.imagePreview.visibility = View.GONE
            val controller = ViewCompat.getWindowInsetsController(dataBinding.root)!!
            controller.isAppearanceLightStatusBars = true
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //数据绑定
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_vague_image)
        // Turns on light status bar appearance for the grid, matching what onBackPressed restores.
        val controller = ViewCompat.getWindowInsetsController(dataBinding.root)!!
        controller.isAppearanceLightStatusBars = true
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //初始化状态视图
        initStateView(dataBinding.contentRecycler)
        //观察数据模型
        observeViewModel()
        //初始化事件监听
        initListeners()
        //请求数据
        viewModel.loadData()
        //处理相册
        dataBinding.contentRecycler.adapter = imageAdapter
        // The observers, the listeners and the data request above are set up before the adapter is
        // attached. Attaching the same adapter instance later still shows any data delivered in
        // the meantime.
        dataBinding.contentRecycler.layoutManager = GridLayoutManager(this, 4)
        dataBinding.contentRecycler.addItemDecoration(GridSpacingItemDecoration(2))
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Rechecked on every resume so the label updates after the user returns from login or
        // purchase.
        val userType = SharedPrefs.get(MyApplication.getContext(), "userType", 0) as Int
        if (userType > 0) {
            dataBinding.deleteButton.text = "删除"
        } else {
            dataBinding.deleteButton.text = "开通VIP 删除"
        }
    }

    /**
     * 设置actionBar的返回事件
     */
    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar's up arrow through the same path as back, so it closes an open preview
        // before it leaves the screen.
        onBackPressed()
        return true
    }

}
