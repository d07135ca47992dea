/*
 * Shows duplicate files from RepeatViewModel in a list with sticky headers, and lets the user
 * select and delete them. onCreate registers with EventBus, attaches the list observer and the
 * listeners, then starts the load, and each list that arrives replaces the adapter. Deleting
 * requires a stored "userType" above zero; otherwise the user is sent to buy VIP, and to log in
 * first if needed. A successful payment event from the matching source marks the user as VIP and
 * deletes the selection, and file events prune rows.
 */
package com.talnovex.clean.module.repeat

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil

import com.jay.widget.StickyHeadersLinearLayoutManager
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity

import com.talnovex.clean.module.local.event.LocalFileEvent

import java.util.ArrayList

import com.talnovex.clean.databinding.ActivityRepeatBinding as RepeatBinding

import com.talnovex.clean.utils.Analytics as FileNameHelper
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

class RepeatActivity : BaseActivity() {
    private lateinit var dataBinding: RepeatBinding

    /**
     * Obtained through viewModels(), so the instance and its loaded list outlive configuration
     * changes and reach the new observer again.
     */
    private val viewModel: RepeatViewModel by viewModels()

    /**
     * Assigned only in onListLoaded and replaced on every load, so selection state starts empty
     * with each new list.
     */
    private lateinit var localThumbAdapter: LocalThumbAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_repeat)
        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The layout manager is installed here before any adapter is attached by the observer.
        observeList()
        bindListeners()
        // This sets up stateView, which onListLoaded uses to switch between content and empty
        // views.
        initStateView(dataBinding.contentRecycler)

        viewModel.loadRepeatList()
    }

    private fun observeList() {
        setupLayoutManager()
        viewModel.getRepeatList().observe(this) { list -> onListLoaded(list) }
    }

    private fun setupLayoutManager() {
        val detailManger = StickyHeadersLinearLayoutManager<LocalThumbAdapter>(this)
        dataBinding.contentRecycler.layoutManager = detailManger
    }

    /**
     * With three items the delete bar is shown; with zero it is hidden and the empty view appears.
     * The button's enabled state then follows only the adapter's selection callbacks.
     */
    private fun onListLoaded(list: ArrayList<*>) {
        stateView.showContent()
        localThumbAdapter = LocalThumbAdapter(this, list)
        dataBinding.contentRecycler.adapter = localThumbAdapter
        if (list.size > 0) {
            dataBinding.progressBar.visibility = View.GONE
            dataBinding.deleteLayout.visibility = View.VISIBLE
            stateView.showContent()
        } else {
            dataBinding.progressBar.visibility = View.GONE
            dataBinding.deleteLayout.visibility = View.GONE
            Logger.d("DeduplicateActivity", "observe showEmpty")
            stateView.showEmpty()
        }
        localThumbAdapter.setOnSelectionChangeListener(object : LocalThumbAdapter.OnSelectionChangeListener {
            override fun onSelectionChanged(selected: Boolean) {
                dataBinding.deleteButton.isEnabled = selected
            }
        })
    }

    private fun bindListeners() {
        dataBinding.autoSelectCheck.setOnCheckedChangeListener { checkView, isChecked ->
            onAutoSelectChanged(
                checkView,
                isChecked
            )
        }
        dataBinding.deleteButton.setOnClickListener { view -> onDeleteClicked(view) }
    }

    private fun onAutoSelectChanged(checkView: CompoundButton, isChecked: Boolean) {
        FileNameHelper.track("repeat_auto_select")
        if (isChecked) {
            localThumbAdapter.autoSelect()
            // The button is enabled only if autoSelect actually picked at least one file.
            dataBinding.deleteButton.isEnabled = localThumbAdapter.getSelectedCount() > 0
        } else {
            localThumbAdapter.clearSelection()
            dataBinding.deleteButton.isEnabled = false
        }
    }

    private fun onDeleteClicked(view: View) {
        FileNameHelper.track("repeat_delete")
        // The stored value is an Int defaulting to 0; any value above 0 counts as VIP, such as the
        // 1 written after payment.
        val isVip = SharedPrefs.get(MyApplication.getContext(), "userType", 0) as Int
        if (isVip > 0) {
            localThumbAdapter.deleteSelected()
        } else {
            if (LoginUtils.isLogin()) {
                FileNameHelper.track("repeat_to_buy_vip")
                buyVip()
            } else {
                // The purchase starts only after the login callback runs.
                toLogin { 
                    FileNameHelper.track("repeat_to_buy_vip")
                    buyVip()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent) {
        if (event.isOk) {
            // Only payments whose source equals the custom_clean string delete here, so payments
            // started from other screens leave this selection alone.
            if (getString(R.string.custom_clean) == WXPayEntryActivity.paySource) {
                //设置支付成功
                SharedPrefs.put(this, "userType", 1)
                localThumbAdapter.deleteSelected()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocalFileEvent) {
        val path = event.localFileBean.path
        // Drops the row whose path matches the file reported in the event.
        localThumbAdapter.removeFile(path)
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The label is recomputed on every resume, so returning from a purchase updates it.
        val isVip = SharedPrefs.get(MyApplication.getContext(), "userType", 0) as Int
        if (isVip > 0) {
            dataBinding.deleteButton.text = "删除"
        } else {
            dataBinding.deleteButton.text = "开通VIP 删除"
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onRetry() {
        super.onRetry()
        // The reloaded list arrives through the same observer and replaces the adapter.
        viewModel.loadRepeatList()
    }
}
