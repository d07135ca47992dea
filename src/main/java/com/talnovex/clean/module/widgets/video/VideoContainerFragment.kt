/*
 * Pages through video items in a ViewPager2, one VideoItemFragment per DynamicBean, fed by
 * VideoContainerViewModel. onViewCreated reads the arguments, builds the adapter and state view,
 * observes the view model's results, registers the page callback and requests the first page.
 * onUiStateChanged turns each (refresh flag, UiState) pair into loading, retry, empty or content
 * UI and appends or replaces pages. When the second-to-last page is selected, the callback shows
 * the bottom panel, which also locks swiping, and requests more. The next result hides the panel.
 * EventBus registration follows resume and pause, and comment events go to the page on screen.
 */
package com.talnovex.clean.module.widgets.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseViewModel.UiState
import com.talnovex.clean.module.widgets.video.mv.VideoContainerViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.databinding.TabFragmentBinding
import com.talnovex.clean.utils.MyLog as Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.base.BaseFragment as BaseStateFragment
import com.talnovex.clean.utils.Analytics as VideoAnalytics
import com.talnovex.clean.module.video.event.CommentEvent
import com.talnovex.clean.utils.DensityUtils as DimensionUtils

class VideoContainerFragment : BaseStateFragment() {
    /**
     * Comes from "start_pos". It is clamped into the adapter's range when pages are attached,
     * added to the item count when requesting more, and reset to 0 by a refresh.
     */
    private var startPosition: Int = 0
    private lateinit var dataBinding: TabFragmentBinding
    private lateinit var adapter: VideoPagerAdapter
    private lateinit var viewModel: VideoContainerViewModel

    companion object {
    }


    private fun loadData() {
        // Without arguments the first request is page 0; otherwise it is the start position read
        // from them.
        val page = if (arguments != null) startPosition else 0
        viewModel.loadPage(page)
    }

    private fun hideBottomPanel() {
        dataBinding.bottomPanel.visibility = View.GONE
        setBottomMargin(0f)
        // Swiping is locked while the bottom panel shows, so this hands control back to the user.
        dataBinding.viewPager.isUserInputEnabled = true
    }

    private fun hideLoadingIndicator() {
        dataBinding.loadingView.visibility = View.GONE
        dataBinding.swipeRefreshLayout.isRefreshing = false
    }


    private fun readArguments() {
        // FIXME 参数相关
        arguments?.let {
            viewModel.loadMode = it.getInt("from")
            // A missing "up_id" leaves -1. A missing "from" leaves 0.
            viewModel.lastId = it.getInt("up_id", -1)
            startPosition = it.getInt("start_pos", 0)
        }
    }

    private fun isLastPosition(position: Int): Boolean {
        // On an empty adapter this compares with -1, so no real position matches.
        return position == adapter.itemCount - 1
    }

    private fun setBottomMargin(dp: Float) {
        // The cast throws unless the pager sits in a FrameLayout. The params object is changed in
        // place, and without an attached context the margin stays as it was.
        val layoutParams = dataBinding.viewPager.layoutParams as FrameLayout.LayoutParams
        context?.let {
            layoutParams.bottomMargin = DimensionUtils.dp2px(it, dp)
        }
    }

    private fun onUiStateChanged(uiState: Pair<Boolean, UiState<*>>) {
        when (uiState.second.state) {
            // 加载中
            0 -> {
                // The full-screen loading view appears only when no pages exist yet. While pages
                // are shown, a pending load is marked by the bottom panel instead.
                if (adapter.itemCount == 0) {
                    dataBinding.loadingView.visibility = View.VISIBLE
                    stateView.showContent()
                }
            }
            else -> {
                // Any non-loading state with a null or empty result lands here. The cast throws if
                // the result is not a Collection.
                if ((uiState.second.result as Collection<*>?).isNullOrEmpty()) {
                    // TODO 此处根据业务状态处理
                    // 加载失败
                    if (uiState.second.state == 2) {
                        hideLoadingIndicator()
                        context?.let { Toast.makeText(it, uiState.second.error, Toast.LENGTH_SHORT).show() }
                        if (adapter.itemCount == 0) {
                            // With pages already on screen, a failure only shows the toast and
                            // keeps them; the retry view replaces an empty list only.
                            stateView.showRetry()
                        }
                        hideBottomPanel()
                    } else {
                        hideLoadingIndicator()
                        hideBottomPanel()
                        // An empty result with any state other than 0, 1 or 2 shows content rather
                        // than the empty view.
                        if (uiState.second.state == 1) {
                            if (adapter.itemCount == 0) {
                                stateView.showEmpty()
                            }
                        } else {
                            stateView.showContent()
                        }
                    }
                } else {
                    // 成功加载数据的逻辑处理
                    hideLoadingIndicator()

                    if (uiState.first) {
                        // A refresh replaces all existing pages rather than appending.
                        adapter.clear()
                    }
                    // Numbering continues after the existing pages; with 10 pages and 5 new items
                    // the new ones get 10 to 14.
                    var index = adapter.itemCount
                    val fragments = ArrayList<VideoItemFragment>(16)

                    (uiState.second.result as List<DynamicBean>?)?.forEach {
                        fragments.add(VideoItemFragment.newInstance(it, index++))
                    }
                    adapter.addFragments(fragments)

                    // 若是手动加载数据则当前处于bottomPanel显示状态
                    if (!uiState.first) {
                        // Appended pages attach the adapter and jump only on the first load; later
                        // loads add pages without moving the current item.
                        if (dataBinding.viewPager.adapter == null) {
                            dataBinding.viewPager.adapter = adapter
                            // 防止unexpected index
                            startPosition = startPosition.takeIf {
                                it >= 0
                            }?.takeIf {
                                it < adapter.itemCount
                            } ?: 0


                            dataBinding.viewPager.setCurrentItem(
                                startPosition,
                                false
                            )

                        }
                    } else {
                        // A refresh reattaches the adapter every time. onRefresh has already set
                        // startPosition to 0, so the clamp lands on the first page.
                        dataBinding.viewPager.adapter = adapter
                        startPosition = startPosition.takeIf {
                            it >= 0
                        }?.takeIf {
                            it < adapter.itemCount
                        } ?: 0


                        dataBinding.viewPager.setCurrentItem(
                            startPosition,
                            false
                        )
                    }
                    stateView.showContent()
                    // Hiding the panel here also unlocks swiping after a load-more finishes.
                    hideBottomPanel()
                }
            }
        }
    }

    private fun onRefresh() {
        startPosition = 0
        viewModel.refresh()
    }

    /**
     * 展示加载更多的loading UI
     */
    private fun showBottomPanel() {
        dataBinding.bottomPanel.visibility = View.VISIBLE
        setBottomMargin(35f)
        dataBinding.viewPager.isUserInputEnabled = false
    }

    private fun registerPageCallback() {
        // TODO 无数据时的处理
        dataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logger.log(
                    "VideoContainerFragment",
                    "viewPagerCallback $position"
                )
                VideoAnalytics.onPageSelected(
                    position
                )
                when {
                    // 滑到倒数第二个时加载更多
                    adapter.itemCount - 2 == position -> {
                        if (!viewModel.reachedEnd) {
                            // A visible panel marks a request already in flight, so this check
                            // keeps a second request from starting.
                            if (dataBinding.bottomPanel.visibility == View.GONE) {
                                showBottomPanel()
                                viewModel.loadPage(adapter.itemCount + startPosition)
                            }

                        }
                    }
                }
                adapter.getFragment(position)?.onSelected()

                if (position + 2 < adapter.itemCount) {
                    // Pages two away from the selected one are paused; the offscreen limit of 1
                    // keeps only direct neighbours alive.
                    adapter.getFragment(position + 2)?.onPause()
                }

                if (position - 2 > -1) {
                    adapter.getFragment(position - 2)?.onPause()
                }


                // The end-of-list toast appears only after the view model reports no more data.
                if (isLastPosition(position)) {
                    context?.let {
                        if (viewModel.reachedEnd) {
                            Toast.makeText(it, "已经到最后一个了", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        // The comment goes to whichever page is current; nothing happens if that page's fragment
        // isn't available.
        adapter.getFragment(dataBinding.viewPager.currentItem)?.onComment(event.comment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.tab_fragment,
            container,
            false
        )
        // The view model is scoped to this fragment, not its view, so loadMode and lastId set by
        // readArguments stay on it.
        viewModel = ViewModelProvider(this).get(VideoContainerViewModel::class.java)
        return dataBinding.root
    }


    override fun onPause() {
        super.onPause()
        // Registration follows the resumed state, so comment events arrive only while visible. The
        // isRegistered checks avoid EventBus rejecting a second registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onRetry() {
        super.onRetry()
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the loadMode check below and before loadData, which both read what
        // it sets.
        readArguments()    //获取初始化加载参数
        dataBinding.lifecycleOwner = viewLifecycleOwner  //数据绑定
        val fragments = ArrayList<VideoItemFragment>()
        adapter = VideoPagerAdapter(
            fragments,
            childFragmentManager,
            lifecycle
        )
        val swipeRefreshLayout = dataBinding.swipeRefreshLayout
        initStateView(swipeRefreshLayout)
        if (viewModel.loadMode == 2) {
            stateView.setEmptyResource(R.layout.attention_empty_tip)
        }
        stateView.setLoadingResource(R.layout.defalut_loading2)

        // The adapter, state view and observer are all set up before loadData, so the result
        // handler finds them ready.
        viewModel.getResults().observe(viewLifecycleOwner, this::onUiStateChanged)
        dataBinding.viewPager.offscreenPageLimit = 1
        registerPageCallback()
        loadData()

        dataBinding.swipeRefreshLayout.isRefreshing = false

        dataBinding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }
    }


}
