/*
 * Hosts the four main tabs under a bottom navigation bar and swaps them by hiding and showing them
 * in one FragmentManager, so each tab keeps its state. On start it asks for storage permission if
 * missing, starts analytics and SNS user loading, and shows a toast whenever the points total
 * changes. EventBus events for finished posts and points-screen shares grant the daily points
 * tasks through completeTask, which stores the day in MMKV. It also asks once for a store rating
 * on back press and passes shared-element re-entry to MainRouter.
 */
package com.talnovex.clean.module.main

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.bean.WeChatShareEvent
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.main.clean.CleanFragment
import com.talnovex.clean.module.main.cloud.CloudFragment
import com.talnovex.clean.module.main.my.MyFragment
import com.talnovex.clean.module.main.sns.SnsFragment
import com.talnovex.clean.module.upload.event.UploadFinishEvent
import com.talnovex.clean.utils.TimeUtils
import com.talnovex.clean.widget.Dialog.ReviewDialog
import com.tencent.mmkv.MMKV
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

/**
 * The main screen: four tabs (Clean, Cloud, SNS, My) over a bottom navigation bar. Each tab is
 * made on its first selection and kept, hidden, while another tab shows.
 */
class MainActivity : BaseActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        val nav = findViewById<BottomNavigationView>(R.id.bottom_nav)!!
        // Returning true marks the tapped item as selected in the bar.
        nav.setOnItemSelectedListener {
            showTab(it.itemId)
            true
        }
        // After a recreation the FragmentManager restores the tabs with their hidden or shown
        // state, so the first tab is added only on a fresh start.
        if (savedInstanceState == null) {
            showTab(R.id.tab_clean)
        }
        // Without write access to the storage the scan and clean cannot work: ask for it.
        viewModel.checkStoragePermission { granted ->
            if (!granted) {
                // Read and write access are requested together under REQUEST_STORAGE.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
            }
        }
        viewModel.uploadAnalytics()
        viewModel.fetchSnsUser()
        // Each new points value from the view model is shown in a success toast.
        viewModel.getIntegral().observe(this) {
            Toasty.success(this, "任务完成，当前积分：$it", Toast.LENGTH_SHORT).show()
        }
        // Registered in onCreate and unregistered in onDestroy, so tasks are counted for the
        // activity's whole life, even while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The points tasks: a published post is the day's post (type 1), a share that the points screen started is the day's share (type 2). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadFinishEvent) = completeTask(1, "sns_integral")

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WeChatShareEvent) {
        // A null transaction, or one not starting with exchange_, is ignored, so other shares earn
        // nothing.
        if (event.transaction?.startsWith("exchange_") == true) completeTask(2, "wx_integral")
    }

    /** Once a day a task's 5 points are requested; its date is kept under the key the points screen reads. */
    private fun completeTask(type: Int, dateKey: String) {
        // Any stored value other than today's date string, including no value at all, lets the
        // task run.
        val today = TimeUtils.formatDate(Date())
        if (MMKV.defaultMMKV().decodeString(dateKey, "") != today) {
            // The day is stored before the request, so a second event on the same day does nothing
            // even if the request fails.
            MMKV.defaultMMKV().encode(dateKey, today)
            viewModel.receiveIntegral(type)
        }
    }

    /** Once more than 2 GiB has been cleaned, the first back press asks once for a rating. */
    override fun onBackPressed() {
        if (!viewModel.shouldShowReview()) {
            super.onBackPressed()
            return
        }
        // Written before the dialog appears, so the prompt counts as shown whatever the user
        // picks.
        MMKV.defaultMMKV().encode("has_review", true)
        ReviewDialog.Builder(this)
            .setTitle(R.string.tip)
            .setMessage(getString(R.string.remark_tip))
            .setPositiveButton(getString(R.string.remark)) { dialog, _ ->
                dialog.dismiss()
                try {
                    // Opens the store page for this package. Without an app for market links, the
                    // catch shows an error toast instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                    Toasty.error(this, getString(R.string.no_app_store_tip), Toast.LENGTH_SHORT).show()
                }
            }
            .create()
            .show()
    }

    private fun newTab(itemId: Int): Fragment = when (itemId) {
        R.id.tab_cloud -> CloudFragment()
        R.id.tab_sns -> SnsFragment()
        R.id.tab_my -> MyFragment()
        else -> CleanFragment()
    }

    private fun showTab(itemId: Int) {
        // The tag is derived from the menu id, so each tab has one fragment, found again on later
        // taps.
        val tag = "tab_$itemId"
        val transaction = supportFragmentManager.beginTransaction()
        // Every existing fragment is hidden first, then the chosen one is shown or added, leaving
        // exactly one visible.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val tab = supportFragmentManager.findFragmentByTag(tag)
        if (tab != null) {
            transaction.show(tab)
        } else {
            transaction.add(R.id.main_container, newTab(itemId), tag)
        }
        // A synchronous commit, so the added tab can be found by tag at once and a quick second
        // tap does not add it twice.
        transaction.commitNow()
    }

    /** A screen opened from a tab came back with a shared-element transition; its tab remaps it. */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // The result intent is parked in MainRouter; nothing here reads it back.
        MainRouter.handleReenter(data)
    }

    companion object {
        private const val REQUEST_STORAGE = 1
    }
}
