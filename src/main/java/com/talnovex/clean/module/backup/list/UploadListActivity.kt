/*
 * Lists files queued for backup and updates each row live from EventBus events. onCreate registers
 * for events, observes the view model and asks it to load files. A non-empty list builds the
 * adapter and starts the backup; an empty list shows the empty state. Each event finds an item by
 * path, updates the stored item and patches its row if a view holder for it exists. A success
 * event removes the row. The adapter is assigned only inside the fileList observer, so the
 * handlers rely on that observer having run first.
 */
package com.talnovex.clean.module.backup.list

import android.content.Context
import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.backup.event.BackupCompressProgressEvent
import com.talnovex.clean.module.backup.event.BackupOverEvent
import com.talnovex.clean.module.backup.event.BackupProgressEvent
import com.talnovex.clean.module.backup.event.BeginUploadEvent
import com.talnovex.clean.module.backup.event.SuccessUploadEvent
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.databinding.ActivityUploadListBinding
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadListActivity : BaseActivity() {

    private lateinit var dataBinding: ActivityUploadListBinding
    private lateinit var adapter: UploadListAdapter
    /**
     * ViewModelProvider scoped to this activity returns the same view model across configuration
     * changes. The lazy delegate defers creating it until first use.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this)[UploadListViewModel::class.java]
    }
    private val viewModel by viewModelLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = ActivityUploadListBinding.inflate(layoutInflater)
        setContentView(dataBinding.root)
        // Unregistered in onDestroy, so subscriber methods only receive events during this
        // activity's lifetime.
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initStateView(dataBinding.rootLayout)

        // Requests dark status-bar icons for a light background.
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true

        observeViewModel()

        // The result arrives through the fileList observer registered just above.
        viewModel.loadFiles()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BackupOverEvent) {
        getStateView().showEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BackupProgressEvent) {
        val path = ev.path
        // The value is stored on the item as well as in the view, so it is kept even when no view
        // holder is found.
        adapter.findFile(path)?.apply {
            progress = ev.per
        }
        val idx = adapter.indexOfPath(path)
        // This returns null when the row has no bound view holder, and then the view is left
        // untouched.
        dataBinding.recyclerView.findViewHolderForAdapterPosition(idx)?.let {
            (it as UploadListAdapter.ItemViewHolder).dataBinding.apply {
                videoProgress.progress = ev.per
                // The same bar shows both phases; the tip is hidden for upload progress and shown
                // for compression progress.
                compressTip.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BackupCompressProgressEvent) {
        val path = ev.path
        adapter.findFile(path)?.apply {
            progress = ev.per
        }
        val idx = adapter.indexOfPath(path)
        dataBinding.recyclerView.findViewHolderForAdapterPosition(idx)?.let {
            (it as UploadListAdapter.ItemViewHolder).dataBinding.apply {
                videoProgress.progress = ev.per
                compressTip.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BeginUploadEvent) {
        adapter.findFile(ev.path)?.apply {
            // Sets state 1, the same value the uploadingPath observer sets.
            state = 1
        }
        val idx = adapter.indexOfPath(ev.path)
        dataBinding.recyclerView.findViewHolderForAdapterPosition(idx)?.let {
            (it as UploadListAdapter.ItemViewHolder).dataBinding.apply {
                // Resets the bar to 0 and then reveals both the bar and the controller button.
                videoProgress.progress = 0
            }.let { lb ->
                lb.videoProgress.visibility = View.VISIBLE
                lb.controllerBtn.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: SuccessUploadEvent) {
        val idx = adapter.indexOfPath(ev.path)
        // Removes only a non-negative index, so a path that isn't in the list changes nothing.
        if (idx >= 0) {
            adapter.removeItem(idx)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRetry() {
        super.onRetry()
        // Reloading runs the fileList observer again, which builds a fresh adapter and calls
        // startBackup again.
        viewModel.loadFiles()
    }

    private fun observeViewModel() {
        viewModel.fileList().observe(this) {
            if (it.isNotEmpty()) {
                // The new ArrayList is a copy of the list, so the adapter's removals don't change
                // the view model's list. The items themselves are shared.
                adapter = UploadListAdapter(ArrayList(it))
                dataBinding.recyclerView.adapter = adapter
                // Backup starts only after the adapter exists, so the event handlers can look up
                // paths.
                viewModel.startBackup()
            } else {
                getStateView().showEmpty()
            }
        }
        // Unlike the event handlers, this rebinds the whole row through notifyItemChanged.
        viewModel.uploadingPath().observe(this) {
            adapter.findFile(it)?.apply {
                state = 1
            }
            val idx = adapter.indexOfPath(it)
            if (idx >= 0) {
                adapter.notifyItemChanged(idx)
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, UploadListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
