/*
 * Shows a paged list of users, either for an up_id or for a search keyword, depending on the
 * fragment arguments. onViewCreated sets up the view model, the adapter and the XRecyclerView
 * listeners, then asks for a first refresh. Refresh and load-more both go through fetchData to the
 * view model. The view model's users live data then hands back a (pull flag, result wrapper) pair.
 * The observer merges each page into the users list, which this fragment owns and shares with the
 * adapter, and switches between the empty, content and error states.
 */
package com.talnovex.clean.module.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.base.BaseFragment as StateFragment
import com.talnovex.clean.module.user.vm.UserListViewModel
import com.talnovex.clean.repository.remote.bean.sns.SnsUser

import com.talnovex.clean.databinding.UserFragmentBinding

import com.talnovex.clean.utils.ToastUtils

class UserListFragment : StateFragment() {

    companion object

    /**
     * Assigned in onViewCreated, so fetchData must not run before that or the lateinit access
     * throws.
     */
    private lateinit var viewModel: UserListViewModel

    private lateinit var dataBinding: UserFragmentBinding

    // 列表适配器
    private lateinit var adapter: UserListAdapter

    // 搜索关键词
    private var searchKeyword: String? = null

    // 列表用户数据
    private val users: ArrayList<SnsUser?> = ArrayList()

    /**
     * Stays -1 until fetchData reads it from the arguments for from == 1.
     */
    private var userListType = -1

    /**
     * 加载数据
     *
     * @param pull 是否下拉刷新
     * @param offset 加载更多时为适配器返回的条目数，刷新时为0
     */
    private fun fetchData(pull: Boolean, offset: Int) {

        // With no arguments no request is sent at all.
        val args = arguments ?: return

        // from == 1(普通列表) from == 2(搜索)
        val from = args.getInt("from", 1)

        when (from) {
            1 -> {
                userListType = args.getInt("user_list_type")
                val upId = args.getInt("up_id")
                // Type 1 goes to loadUsers and type 2 to refresh, both with the same up_id, pull
                // flag and offset; any other type sends nothing.
                when (userListType) {
                    1 -> {
                        viewModel.loadUsers(upId, pull, offset)
                    }
                    2 -> {
                        viewModel.refresh(upId, pull, offset)
                    }
                }
            }
            2 -> {
                searchKeyword = args.getString("search_keyword")
                // Search passes only the pull flag and no offset; a missing keyword sends no
                // request.
                searchKeyword?.let {
                    viewModel.search(it, pull)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.user_fragment,
            container,
            false
        )
        val xRecyclerView = dataBinding.recycleView
        initStateView(xRecyclerView)
        return dataBinding.root
    }

    override fun onRetry() {
        super.onRetry()
        // Reloads from offset 0 as a pull refresh and clears no-more so paging can resume; pull
        // refresh stays off until the observer turns it back on for a non-empty list.
        fetchData(true, 0)
        dataBinding.recycleView.setNoMore(false)
        dataBinding.recycleView.setPullRefreshEnabled(false)
        stateView!!.showLoading()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(
            UserListViewModel::class.java
        )
        dataBinding.setLifecycleOwner(viewLifecycleOwner)
        dataBinding.setViewModel(viewModel)

        // The adapter keeps the same users list instance, so every change to users below must be
        // followed by an adapter notification. The lambda handles a user who is not logged in: it
        // shows a toast and opens login when the host is a BaseActivity.
        adapter = UserListAdapter(viewModel, users) {
            context?.let { ToastUtils.makeText(it, "请先登录").show() }
            activity?.let {
                if (it is BaseActivity) {
                    it.toLogin()
                }
            }
        }
        dataBinding.recycleView.setAdapter(adapter)

        dataBinding.recycleView.setRefreshProgressStyle(22)
        dataBinding.recycleView.setLoadingMoreProgressStyle(22)
        dataBinding.recycleView.setArrowImageView(R.mipmap.ic_downgrey)
        // Load-more stays off until the first non-null result arrives, so paging cannot start
        // before any data exists.
        dataBinding.recycleView.setLoadingMoreEnabled(false)

        dataBinding.recycleView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // loadMore
                fetchData(false, adapter.itemCount)
            }

            override fun onRefresh() {
                // refresh
                fetchData(true, 0)
                dataBinding.recycleView.setNoMore(false)
            }

        })
        dataBinding.recycleView.refresh()



        viewModel.users.observe(viewLifecycleOwner,
            { (first, second) ->
                // 加载状态
                if (second.result as List<SnsUser?>? != null) {
                    dataBinding.recycleView.apply {
                        refreshComplete()
                        loadMoreComplete()
                        setLoadingMoreEnabled(true)
                    }
                    // 是否下拉刷新
                    if (first && users.size > 0) {
                        users.clear()
                        adapter.notifyDataSetChanged()
                    }
                    // 没有更多数据
                    if (second.result!!.size < 20) {
                        dataBinding.recycleView.setNoMore(true)
                    }
                    if (second.result!!.size > 0) {
                        // The size is taken before addAll so it marks where the new rows begin.
                        val curSize = users.size
                        users.addAll(second.result!!)
                        dataBinding.recycleView.notifyRangeInserted(second.result!!.size, curSize)
                    }
                    // 页面显示
                    if (users.isEmpty()) {
                        stateView!!.showEmpty()
                        dataBinding.recycleView.setVisibility(View.GONE)
                        dataBinding.recycleView.setPullRefreshEnabled(false)
                    } else {
                        stateView!!.showContent()
                        dataBinding.recycleView.setVisibility(View.VISIBLE)
                        dataBinding.recycleView.setPullRefreshEnabled(true)
                    }
                }
                // 错误信息
                if (second.error != null) {
                    dataBinding.recycleView.refreshComplete()
                    dataBinding.recycleView.loadMoreComplete()
                    context?.let {
                        Toast.makeText(it, second.error, Toast.LENGTH_SHORT).show()
                    }
                }
            })

    }
}
