/*
 * Shows local cached media split into one tab per source group, with content loaded through
 * LocalViewModel LiveData. onCreate reads the "type" extra, registers with EventBus, starts
 * loading and observes progress, groups and UI state. The first non-empty group list builds one
 * LocalFileFragment per group and attaches the tabs. The fragments, tabTitles and the view model's
 * groups are kept aligned by index, and removeFragment removes the same position from all three.
 * Back, backup and delete act on the fragment at the pager's current position, and onDestroy posts
 * an UpdateCacheEvent with the media type.
 */
package com.talnovex.clean.module.local.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.google.android.material.tabs.TabLayoutMediator
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as BaseActivity2
import com.talnovex.clean.module.base.BaseActivity as BaseMediaActivity
import com.talnovex.clean.module.local.bean.LocalFileGroupBean
import com.talnovex.clean.module.local.event.UpdateCacheEvent
import com.talnovex.clean.module.local.media.mv.LocalViewModel
import com.talnovex.clean.module.widgets.FragmentPagerAdapter
import com.talnovex.clean.databinding.ActivityLocalImageBinding
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.talnovex.clean.module.local.media.localfile.LocalFileFragment
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.widget.Dialog.CustomDialog as ImagePickerDialog
import com.talnovex.clean.module.local.event.LocalFileEvent
import com.talnovex.clean.utils.ToastUtils

class LocalActivity : BaseMediaActivity() {
    /**
     * Assigned first thing in onCreate; every other method reads it, so none of them may run
     * before onCreate.
     */
    private lateinit var dataBinding: ActivityLocalImageBinding
    private val viewModel: LocalViewModel by viewModels()
    private val tabTitles = ArrayList<String>()
    private val fragments = ArrayList<androidx.fragment.app.Fragment>(8)
    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * Defaults to 1 when the extra is absent; it is passed to the view model, to each fragment and
     * to the UpdateCacheEvent posted on destroy.
     */
    private var mediaType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_local_image)
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        // Paired with the unregister in onDestroy; onEvent only receives LocalFileEvent while this
        // registration is active.
        EventBus.getDefault().register(this)
        initStateView(dataBinding.root)
        mediaType = intent.getIntExtra("type", 1)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        // For example, type 1 gives the image_cache title, and any other value gives video_cache.
        actionBar?.setTitle(getString(if (mediaType == 1) R.string.image_cache else R.string.video_cache))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        dataBinding.callback = this
        viewModel.loadImages(mediaType)
        viewModel.getProgress().observe(this) {
            dataBinding.loadingLayout.progressBar.progress = it
        }
        // Only the first non-empty list builds pages, because tabTitles is filled during that
        // build. Later emissions, such as those after removeFileBean, leave the pages alone, while
        // an empty list shows the empty state.
        viewModel.getGroups().observe(this) { groups ->
            dataBinding.loadingLayout.loadingView.visibility = View.GONE
            if (groups.isNotEmpty()) {
                if (tabTitles.isEmpty()) {
                    setupFragments(groups)
                }
            } else {
                stateView.showEmpty()
            }
        }
        // The emitted state value is not read; any emission restores the backup button that
        // startBackup disabled.
        viewModel.getUiState().observe(this) { state ->
            dataBinding.backupButton.isEnabled = true
            dataBinding.backupButton.text = getString(R.string.backup_to_cloud)
        }
    }

    private fun setupFragments(groups: ArrayList<LocalFileGroupBean>) {
        supportFragmentManager.fragments.clear()
        fragments.clear()
        // Index i of fragments, tabTitles and the groups refers to the same source.
        groups.forEach {
            tabTitles.add(it.source)
            fragments.add(LocalFileFragment.newInstance(it.source, mediaType))
        }
        pagerAdapter = FragmentPagerAdapter(fragments, supportFragmentManager, lifecycle)
        dataBinding.viewPager.adapter = pagerAdapter
        if (groups.size > 0)
            // Keeps up to two pages on each side of the current one alive.
            dataBinding.viewPager.offscreenPageLimit = 2
        setupTabLayout()
    }

    private var tabMediator: TabLayoutMediator? = null
    private fun setupTabLayout() {
        // Each tab takes its label from tabTitles at the same position.
        tabMediator = TabLayoutMediator(dataBinding.tabLayout, dataBinding.viewPager) { tab, position ->
            tab.setText(tabTitles[position])
        }
        tabMediator!!.attach()
        dataBinding.loadingLayout.loadingView.isVisible
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Back first leaves selection mode on the current page and restores the pager; only when no
     * page is selecting does it finish.
     */
    override fun onBackPressed() {
        if (fragments.size > 0) {
            val currentItem = dataBinding.viewPager.currentItem
            val currentFragment = fragments[currentItem] as LocalFileFragment
            if (currentFragment.isSelectMode()) {
                currentFragment.exitSelectMode()
                showPagerState()
                return
            }
        }
        finish()
    }

    fun removeFragment(fragment: androidx.fragment.app.Fragment) {
        // The fragment's position is found by equality, and that index is then removed from
        // fragments, tabTitles and the view model groups so they stay aligned.
        var index = 0
        fragments.forEachIndexed { i, fragment1 ->
            if (fragment1 == fragment)
                index = i
        }
        if (fragments.isEmpty())
            return
        fragments.removeAt(index)
        tabTitles.removeAt(index)
        viewModel.removeGroup(index)
        if (fragments.size > 0) {
            // For example, with three pages and index 1 removed, the size becomes 2, so
            // notifyItemRangeChanged(1, 1) refreshes the single page that shifted down.
            dataBinding.viewPager.adapter?.notifyItemRemoved(index)
            dataBinding.viewPager.adapter?.notifyItemRangeChanged(index, fragments.size - index)
            // Rebuild the tab mediator for the remaining pages
            tabMediator?.detach()
            // The mediator is rebuilt so that the tab labels are read again from the shortened
            // tabTitles.
            tabMediator = TabLayoutMediator(dataBinding.tabLayout, dataBinding.viewPager) { tab, position ->
                tab.setText(tabTitles[position])
            }
            tabMediator!!.attach()
        } else {
            // With the last page gone, the pager and tabs are hidden and the empty state is shown.
            dataBinding.viewPager.isVisible = false
            dataBinding.tabLayout.isVisible = false
            stateView?.showEmpty()
        }
    }

    fun isCurrentFragment(fragment: LocalFileFragment): Boolean {
        val currentItem = dataBinding.viewPager.currentItem
        // The size check keeps the lookup from indexing past the list after removals.
        return fragments.size > currentItem && fragment == fragments[currentItem]
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocalFileEvent) {
        // Delivered on the main thread, so the view model is updated from the UI thread.
        viewModel.removeFileBean(event.fileBean)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Posted after unregistering, so this activity does not receive its own event; it carries
        // the media type this screen showed.
        EventBus.getDefault().post(UpdateCacheEvent(mediaType))
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Hands the reenter data to the base activity's static handler.
        BaseActivity2.handleReenter(data)
    }

    fun showLoadingState() {
        dataBinding.contentView.isVisible = true
        dataBinding.tabLayout.isVisible = false
        dataBinding.viewPager.isUserInputEnabled = false
    }

    fun showPagerState() {
        // Re-enables tabs and swiping; onBackPressed calls this after leaving selection mode.
        dataBinding.contentView.isGone = true
        dataBinding.tabLayout.isVisible = true
        dataBinding.viewPager.isUserInputEnabled = true
    }

    fun startBackup() {
        // Stays disabled, labelled with a trailing "...", until the view model's UI state emits.
        dataBinding.backupButton.isEnabled = false
        dataBinding.backupButton.text = "${getString(R.string.backup_to_cloud)}..."
        val currentItem = dataBinding.viewPager.currentItem
        val currentFragment = fragments[currentItem] as LocalFileFragment
        currentFragment.backupToCloud()
    }

    fun deleteSelected() {
        val currentItem = dataBinding.viewPager.currentItem
        val currentFragment = fragments[currentItem] as LocalFileFragment
        val number = currentFragment.selectedCount()
        // A confirmation is only asked for when the current page has selected items; otherwise a
        // toast is shown.
        if (number > 0) {
            showDeleteConfirm {
                currentFragment.deleteSelected()
            }
        } else {
            ToastUtils.makeText(this, R.string.select_file).show()
        }
    }

    @SuppressLint("CheckResult")
    fun showDeleteConfirm(delete: () -> Unit) {
        val builder = ImagePickerDialog.Builder(this)
        builder.setMessage("\t\t${getString(R.string.delete_confirm)}")
        builder.setTitle(R.string.tip)
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        // Confirming dismisses the dialog first and then runs the delete callback; cancel only
        // dismisses.
        builder.setPositiveButton(getString(R.string.sure)) { dialog, _ ->
            dialog.dismiss()
            delete.invoke()
        }
        val dialog = builder.create()
        dialog.show()
    }

    companion object {

        @JvmStatic
        fun launch(
            context: Context,
            type: Int
        ) {
            val intent = Intent(context, LocalActivity::class.java)
            // Stored under the same "type" key that onCreate reads.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
