/*
 * Shows the files waiting for compression, as loaded by CompressListViewModel. When that list is
 * not empty, it builds an adapter and then binds CompressService through the application context.
 * The activity registers itself as a CompressListener. Each service callback moves to the UI
 * thread to update a row's progress bar, remove a finished file's row, or show the empty state.
 * onDestroy removes the listener and unbinds only when a bind succeeded.
 */
package com.talnovex.clean.module.compress.list

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.compressor.service.CompressService
import com.talnovex.clean.module.compressor.service.CompressListener
import com.talnovex.clean.databinding.CompressListBinding
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.module.compress.MediaType
import com.talnovex.clean.repository.local.compress.CompressFile

class CompressListActivity : BaseActivity(), CompressListener {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, CompressListActivity::class.java))
        }

    }

    private lateinit var dataBinding: CompressListBinding
    private val viewModel: CompressListViewModel by viewModels()
    private lateinit var adapter: CompressAdapter
    /**
     * Set when the service connects and cleared when it disconnects. onDestroy uses it to remove
     * this activity as a listener.
     */
    private var compressBinder: CompressService.LocalBinder? = null
    /**
     * True only when bindService returned true. Because onDestroy unbinds only in that case, it
     * never unbinds a connection that was never made, which would throw IllegalArgumentException.
     */
    private var serviceBound = false
    private val compressCountResolver = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            compressBinder = service as CompressService.LocalBinder
            // Registering this activity here is what starts the CompressListener callbacks that
            // drive the row updates.
            compressBinder?.addListener(this@CompressListActivity)
            compressBinder?.also {
                runOnUiThread { updateFirstItemProgress(it) }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            compressBinder = null
        }
    }

    /**
     * When the service connects, copies the binder's current progress into the row at position 0.
     * If that row has no view holder yet, only the notifyItemChanged call has an effect.
     */
    private fun updateFirstItemProgress(binder: CompressService.LocalBinder) {
        Logger.debug("CompressListActivity", "Start update first")
        adapter.getItem(0)?.also {
            adapter.notifyItemChanged(0)
            Logger.debug(
                "CompressListActivity",
                "update first"
            )
            val viewHolder = dataBinding.recyclerView.findViewHolderForAdapterPosition(0)
            viewHolder?.run {
                var generic = viewHolder as CompressAdapter.ViewHolder
                generic.binding.videoProgress.progress = binder.getProgress()
            }
        }
    }

    override fun onCompressCountChanged(count: Int) {

    }

    /**
     * Service callbacks can arrive off the main thread, so each one switches to the UI thread
     * before it touches the adapter or any views.
     */
    override fun onCompressFinished() {
        runOnUiThread { showEmptyState() }
    }

    override fun onCompressPaused() {

    }

    override fun onCompressFile(filePath: String) {
        Logger.debug("CompressListActivity", "onCompressFile: $filePath")
        runOnUiThread { showStartedItem(filePath) }
    }

    override fun onCompressProgress(filePath: String, progress: Int) {
        runOnUiThread { updateItemProgress(filePath, progress) }
    }

    override fun onCompressFileEnd(filePath: String) {
        runOnUiThread { endCompressFile(filePath) }
    }

    private fun endCompressFile(filePath: String) {
        Logger.debug("CompressListActivity", "endCompressFile: $filePath")
        // Only a non-negative position is passed to removeItem.
        var pos = adapter.indexOfPath(filePath)
        if (pos >= 0) adapter.removeItem(pos)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_compress_list)
        dataBinding.titleBar.bindActivity(this)
        initStateView(dataBinding.rootLayout)
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        // The observer is attached before loadFiles, so the loaded list reaches onListChanged.
        observeVideos()
        viewModel.loadFiles()
    }

    private fun observeVideos() {
        viewModel.fileList().observe(this) { list -> onListChanged(list) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The service is bound through the application context, so the listener is removed and the
        // connection is unbound from that context.
        compressBinder?.removeListener(this@CompressListActivity)
        if (serviceBound) {
            MyApplication.getContext().unbindService(compressCountResolver)
            serviceBound = false
        }
    }

    /**
     * A non-empty list gets a new adapter before the service is bound, so the lateinit adapter is
     * already set when callbacks use it. An empty list shows the empty state and binds nothing.
     */
    private fun onListChanged(compressFileList: List<CompressFile>) {
        if (!compressFileList.isEmpty()) {
            adapter = CompressAdapter(ArrayList(compressFileList))
            dataBinding.recyclerView.setAdapter(adapter)
            try {
                val bindServiceIntent = Intent(MyApplication.getContext(), CompressService::class.java)
                // BIND_AUTO_CREATE creates the service if it is not running. If binding throws,
                // the exception is only logged, and the list still appears without live progress.
                if (MyApplication.getContext().bindService(bindServiceIntent, compressCountResolver, BIND_AUTO_CREATE)) serviceBound = true
            } catch (e: Exception) {
                Logger.error("CompressListActivity", "bindService fail")
            }
        } else {
            stateView.showEmpty()
        }
    }

    /**
     * Reloading sends a new list to onListChanged through the observer set up in onCreate.
     */
    override fun onRetry() {
        super.onRetry()
        viewModel.loadFiles()
    }

    /**
     * Resets the row of a file that has just started: progress goes to 0, the progress bar is
     * shown only for video items, and the controller button is shown.
     */
    private fun showStartedItem(filePath: String) {
        var file = adapter.findByPath(filePath)
        file?.let {
            val pos = adapter.indexOfPath(filePath)
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // rows off screen are left as they are.
            var viewHolder = dataBinding.recyclerView.findViewHolderForAdapterPosition(pos)
            viewHolder?.run {
                var generic = viewHolder as CompressAdapter.ViewHolder
                generic.binding.videoProgress.progress = 0
                generic.binding.videoProgress.visibility = if (it.type == MediaType.VIDEO.ordinal) View.VISIBLE else View.GONE
                generic.binding.controllerBtn.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Writes the reported progress into the file's row when that row is on screen, using the same
     * visibility rules as showStartedItem.
     */
    private fun updateItemProgress(filePath: String, progress: Int) {
        var file = adapter.findByPath(filePath)
        file?.let {
            val pos = adapter.indexOfPath(filePath)
            var viewHolder = dataBinding.recyclerView.findViewHolderForAdapterPosition(pos)
            viewHolder?.run {
                var generic = viewHolder as CompressAdapter.ViewHolder
                generic.binding.videoProgress.progress = progress
                generic.binding.videoProgress.visibility = if (it.type == MediaType.VIDEO.ordinal) View.VISIBLE else View.GONE
                generic.binding.controllerBtn.visibility = View.VISIBLE
            }
        }
    }

    private fun showEmptyState() {
        stateView.showEmpty()
    }

}
