/*
 * Shows a paged list of posts in an XRecyclerView, loaded through DynamicViewModel and held in
 * dynamicBeans, which the adapter shares and which is changed in place before each notify call.
 * Pull-to-refresh loads from offset 0, load-more from the adapter's item count, and the view
 * model's LiveData streams drive list, like and removal updates. Adapter callbacks open a
 * fullscreen video, an image viewer with a shared-element transition, toggle likes or confirm
 * deletion. When returning from the image viewer, sharedElementCallback reads the pending intent
 * from MainRouter to map the return animation onto the image last shown, then the handler reloads
 * a GIF into that view 300 ms later. EventBus is registered in onCreateView and unregistered in
 * onDestroyView so login events reach onEvent only while the view exists.
 */
package com.talnovex.clean.module.widgets.dynamic

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent as LoginEvent
import com.bumptech.glide.Glide
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.utils.MyLog as AppLog
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.image.ImageActivity
import com.talnovex.clean.module.main.MainRouter
import com.talnovex.clean.module.video.VideoFullscreenActivity
import com.talnovex.clean.module.widgets.dynamic.vm.DynamicViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.google.gson.Gson as JsonHelper
import com.talnovex.clean.databinding.DynamicFragmentBinding
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.PreferenceDelegate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.talnovex.clean.widget.Dialog.DialogBuilder
import com.talnovex.clean.module.widgets.DynamicAdapter
import com.talnovex.clean.module.base.BaseFragment as StateFragment

/**
 *
 *  动态列表页.
 */
class DynamicFragment : StateFragment(), DynamicAdapter.Listener {

    /**
     * Only appears in the onPause and onResume log lines, where it tells fragment instances apart.
     */
    private val createdAt = System.currentTimeMillis()

    private lateinit var dataBinding: DynamicFragmentBinding
    private lateinit var viewModel: DynamicViewModel

    private var deleteDialog: DialogBuilder? = null

    /**
     * 被点击的图片，用作转场动画的共享元素
     */
    private lateinit var targetImageView: View
    /**
     * Image views of the most recently clicked post, set in onImageClick and read by
     * sharedElementCallback and the handler.
     */
    private var imageViewList: List<ImageView>? = null

    /**
     * The adapter holds this same list, so every change here must be followed by a notify call on
     * the adapter or the recycler view.
     */
    private val dynamicBeans = ArrayList<DynamicBean>()

    private var adapter: DynamicAdapter = DynamicAdapter(dynamicBeans)

    /**
     * Both stay -1 until initArguments runs. dynamicType is checked against -1 (login reload,
     * deletion) and -2 (login prompt when empty).
     */
    private var dynamicType = -1
    private var userId = -1

    /**
     * Index into imageViewList of the image to animate back to. It is set on click and overwritten
     * with the viewer's position on return.
     */
    private var currentPosition = -1
    /**
     * Message 1 reloads the focused image as an animated GIF, using the view's transitionName as
     * the load source. It is skipped when the fragment is not resumed or the index is out of
     * range, and only names ending in .gif (any case) are loaded.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                if (!isResumed) {
                    return
                }
                imageViewList?.let {
                    if (currentPosition in 0 until it.size) {
                        val view = it[currentPosition]
                        val transitionName = view.transitionName
                        if (transitionName?.endsWith(".gif", true) == true) {
                            Glide.with(view)
                                .asGif()
                                .load(transitionName)
                                .into(view)
                        }
                    }
                }
            }
        }
    }

    /**
     * 退出动画。从图片查看返回时，调用路由方法得到点击的item索引。然后在此方法中返回给系统，系统会播放相应的转场动画。
     */
    private val sharedElementCallback: SharedElementCallback = object : SharedElementCallback() {

        // Runs while the exit or return transition is mapped. When MainRouter holds a pending
        // intent, the shared element is replaced with the image at EXTRA_GRID_IMAGE_POS (default
        // 0). For example, opening image 0 and paging to image 2 in the viewer makes the return
        // animation land on view 2.
        override fun onMapSharedElements(
            names: MutableList<String>?,
            sharedElements: MutableMap<String, View>?
        ) {
            AppLog.d("DynamicFragment", "onMapSharedElements")
            if (MainRouter.isPending()) {
                val pendingIntent = MainRouter.pendingIntent
                val i = pendingIntent?.getIntExtra("EXTRA_GRID_IMAGE_POS", 0)
                i?.let {
                    currentPosition = i
                }
                imageViewList?.let {
                    val imageView = it[i!!]
                    names?.clear()
                    sharedElements?.clear()
                    names?.add(imageView.transitionName)
                    sharedElements?.put(imageView.transitionName, imageView)
                }
                // Clearing the router means later mappings keep the system's default names until a
                // new pending intent arrives.
                MainRouter.clear()
            }
        }

        override fun onSharedElementEnd(
            sharedElementNames: MutableList<String>?,
            sharedElements: MutableList<View>?,
            sharedElementSnapshots: MutableList<View>?
        ) {
            // The 300 ms delay lets the transition settle before Glide swaps the view's content.
            // onImageClick and onDestroyView cancel this message.
            handler.sendEmptyMessageDelayed(1, 300)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(dynamicType: Int, userId: Int): DynamicFragment {
            val fragment = DynamicFragment()
            val bundle = Bundle()
            bundle.putInt("dynamic_type", dynamicType)
            bundle.putInt("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initArguments() {
        arguments?.let { bundle: Bundle ->
            dynamicType = bundle.getInt("dynamic_type")
            userId = bundle.getInt("user_id", -1)
        }
    }

    private fun initRecyclerView() {
        dataBinding.recycleView.setRefreshProgressStyle(22)
        dataBinding.recycleView.setLoadingMoreProgressStyle(22)
        dataBinding.recycleView.setArrowImageView(R.mipmap.ic_downgrey)
        dataBinding.recycleView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // Uses the adapter's current item count as the offset for the next page.
                viewModel.loadDynamics(dynamicType, userId, adapter.itemCount)
            }

            override fun onRefresh() {
                // Offset 0 replaces the list. setNoMore(false) re-arms the load-more footer after
                // an earlier end-of-data.
                viewModel.loadDynamics(dynamicType, userId, 0)
                dataBinding.recycleView.setNoMore(false)
            }
        })
    }

    /**
     * pair.first is true for a replacing load and false for an append. State 0 is ignored. A
     * result re-enables load-more, which onViewCreated switches off until the first result
     * arrives.
     */
    private fun onDynamicListChanged(pair: Pair<Boolean, BaseViewModel.UiState<List<DynamicBean>>>) {
        if (pair.second.state == 0) {
            return
        }
        pair.second.result?.let {
            dataBinding.recycleView.refreshComplete()
            dataBinding.recycleView.setLoadingMoreEnabled(true)
            if (pair.first) {
                dataBinding.recycleView.resetFootState()
                if (dynamicBeans.isNotEmpty()) {
                    dynamicBeans.clear()
                    adapter.notifyDataSetChanged()
                }
            }
            if (it.isNotEmpty()) {
                // The new count and the old size are passed. For example, 10 existing rows plus 5
                // new rows give notifyRangeInserted(5, 10).
                val positionStart = dynamicBeans.size
                dynamicBeans.addAll(it)
                dataBinding.recycleView.apply {
                    this.notifyRangeInserted(it.size, positionStart)
                }
            }
        }
        if (dynamicBeans.isEmpty()) {
            // With type -2 and no login, a login tip is shown whose R.id.login button calls
            // toLogin and then reload. An empty list also hides the recycler and disables
            // pull-to-refresh.
            if (dynamicType == -2 && !LoginUtils.isLogin()) {
                stateView.showLayout(
                    R.layout.defalut_login_tip,
                    R.id.login
                ) {
                    toLogin { reload() }
                }
            } else {
                stateView.showEmpty()
            }
            dataBinding.recycleView.visibility = View.GONE
            dataBinding.recycleView.isPullRefreshEnabled = false
        } else {
            stateView.showContent()
            dataBinding.recycleView.visibility = View.VISIBLE
            dataBinding.recycleView.isPullRefreshEnabled = true
        }
        // On an error, existing rows stay visible and only a toast appears. The error page is
        // shown only when nothing is loaded.
        pair.second.error?.let {
            if (dynamicBeans.isEmpty()) {
                stateView.showError()
            }
            dataBinding.recycleView.refreshComplete()
            context?.let { c -> Toast.makeText(c, it, Toast.LENGTH_SHORT).show() }
        }
        // State 1 with a null or empty result marks the end of data, so the footer shows the
        // no-more text.
        if (pair.second.state == 1) {
            if (pair.second.result == null || pair.second.result!!.toList().isEmpty()) {
                dataBinding.recycleView.setNoMore(true)
            }
        }
    }

    private fun onLikeChanged(pair: Pair<Int, Int>) {
        // pair is (position, like value). The "update_like" payload lets the adapter rebind only
        // the like part of that row.
        dynamicBeans[pair.first].isLike = pair.second
        dataBinding.recycleView.notifyItemChanged(pair.first, "update_like")
    }

    /**
     * When the last row is removed, a full reset and the empty state replace the per-item removal
     * animation, and pull-to-refresh is disabled.
     */
    private fun onDynamicRemoved(pos: Int) {
        dynamicBeans.removeAt(pos)
        if (dynamicBeans.isNotEmpty()) {
            dataBinding.recycleView.notifyItemRemoved(pos)
        } else {
            adapter.notifyDataSetChanged()
            stateView.showEmpty()
            dataBinding.recycleView.visibility = View.GONE
            dataBinding.recycleView.isPullRefreshEnabled = false
        }
    }

    ////////////////DynamicAdapter.Listener///////////////
    override fun onVideoClick(position: Int) {
        // The bean is serialized to JSON with Gson and passed as "video_bean". Positions past the
        // list's end are ignored.
        context?.let { c ->
            if (dynamicBeans.size > position) {
                val json = JsonHelper().toJson(dynamicBeans[position])
                val intent = Intent(c, VideoFullscreenActivity::class.java)
                intent.putExtra("video_bean", json)
                startActivity(intent)
            }
        }
    }

    override fun onLikeClick(position: Int, dynamicData: DynamicBean) {
        context?.let { c ->
            val like = dynamicData.isLike
            // Toggles between 0 and 1. Any value other than 0 becomes 0.
            val newLike = if (like == 0) 1 else 0//@{0未点赞,1已点赞}
            // The view model reports the outcome back through likeChanged, handled by
            // onLikeChanged.
            viewModel.likeDynamic(c, dynamicData, newLike, position)
        }
    }

    //////////////////////////////生命周期//////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.dynamic_fragment, container, false)
        // The view model is scoped to this fragment, so it survives view recreation.
        viewModel = ViewModelProvider(this).get(DynamicViewModel::class.java)
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this)
        initStateView(dataBinding.recycleView)
        return dataBinding.root
    }

    override fun onDestroyView() {
        // Cancels a pending GIF reload so it cannot touch views after they are destroyed.
        handler.removeMessages(1)
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 登录后收到事件更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
        // Only type -1 reloads after a login event, from offset 0 with the no-more state reset.
        if (dynamicType == -1) {
            viewModel.loadDynamics(dynamicType, userId, 0)
            dataBinding.recycleView.setNoMore(false)
        }
    }

    override fun onPause() {
        super.onPause()
        AppLog.d("DynamicFragment", "onPause $createdAt")
        // Pauses playback in the list while in the background. onResume resumes it.
        dataBinding.recycleView.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        AppLog.d("DynamicFragment", "onResume $createdAt")
        activity?.apply {
            // setExitSharedElementCallback replaces any earlier callback, so setting it on each
            // resume makes this fragment map the activity's return transition.
            setExitSharedElementCallback(sharedElementCallback)
        }
        dataBinding.recycleView.resumePlayback()
    }

    override fun onRetry() {
        AppLog.d("DynamicFragment", "onRetry")
        // The first page loads from offset 0. Pull-to-refresh stays off under the loading view
        // until onDynamicListChanged shows content.
        viewModel.loadDynamics(dynamicType, userId, 0)
        dataBinding.recycleView.isPullRefreshEnabled = false
        stateView.showLoading()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLog.d("DynamicFragment", "onViewCreated")
        dataBinding.lifecycleOwner = viewLifecycleOwner
        dataBinding.viewModel = viewModel
        // Arguments must be read before onRetry so the first load uses the real type and user id.
        initArguments()
        activity?.let {
            dataBinding.recycleView.setFootViewNoMoreText(it.getString(R.string.no_more_dynamic))
        }
        adapter.setListener(this)
        dataBinding.recycleView.adapter = adapter
        dataBinding.recycleView.isLoadingMoreEnabled = false
        // Observers are bound to the view lifecycle, so they stop with onDestroyView. They are
        // attached before onRetry starts loading.
        viewModel.dynamicList.observe(viewLifecycleOwner) {
            onDynamicListChanged(it)
        }
        viewModel.likeChanged.observe(viewLifecycleOwner) {
            onLikeChanged(it)
        }
        initRecyclerView()
        onRetry()
        //删除动态
        viewModel.dynamicRemoved.observe(viewLifecycleOwner) {
            onDynamicRemoved(it)
        }
    }

    override fun onImageClick(
        imageViewList: List<ImageView>,
        dynamicPosition: Int,
        imagePosition: Int
    ) {
        // Clicks while not resumed are dropped, such as during a running transition.
        if (!isResumed) {
            return
        }
        // Cancels any pending GIF reload before a new image becomes the shared element.
        handler.removeMessages(1)
        currentPosition = imagePosition
        targetImageView = imageViewList[imagePosition]
        this.imageViewList = imageViewList
        val intent: Intent
        intent = Intent(context, ImageActivity::class.java).apply {
            val dynamicBean = dynamicBeans[dynamicPosition]
            putExtra("EXTRA_DYNAMIC_DATA", JsonHelper().toJson(dynamicBean))
            //点击的position
            putExtra("EXTRA_START_POSITION", imagePosition)
        }
        // The clicked view and its transitionName form the shared element. With no activity the
        // options are null and the viewer opens without the animation.
        val optionsCompat = activity?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                it,
                targetImageView,
                targetImageView.transitionName
            )
        }
        startActivity(intent, optionsCompat?.toBundle())
    }

    override fun onDeleteClick(position: Int) {
        //只有在自己的主页才允许删除
        val localSnsUserId by PreferenceDelegate("sns_user_id", -1)
        // Deletion is offered only for type -1 when userId equals the stored sns_user_id
        // preference (default -1) and the user is logged in. Otherwise the click is only logged.
        if (dynamicType == -1 && userId == localSnsUserId && LoginUtils.isLogin()) {
            //删除动态
            activity?.let { act ->
                if (deleteDialog == null) {
                    // The dialog is created once and reused. Each show sets a new positive
                    // listener bound to the current position.
                    deleteDialog = DialogBuilder(act)
                }
                deleteDialog?.let { p ->
                    p.setMessage("确认删除这条动态吗？")
                        ?.setPositiveButton("确认")
                        ?.setPositiveColor(Color.parseColor("#333333"))
                        ?.setPositiveListener { view -> onDeleteConfirmed(position, view) }
                        ?.show()
                }
            }
        } else {
            AppLog.d("DynamicFragment", "No support delete dynamic !")
        }
    }

    private fun onDeleteConfirmed(position: Int, v: View) {
        val bean = dynamicBeans[position]
        // The position is passed through so the dynamicRemoved observer can remove the matching
        // row.
        viewModel.deleteDynamic(bean.snsUserId, bean.dynamicId, position)
    }

    /**
     * Pull-to-refresh is re-enabled first, because the empty and loading states switch it off.
     * refresh() then reaches onRefresh and loads from offset 0.
     */
    fun reload() {
        initArguments()
        dataBinding.recycleView.isPullRefreshEnabled = true
        dataBinding.recycleView.refresh()
    }
}
