/*
 * Runs one background thread that takes queued image and video rows from the local database one at
 * a time, compresses each file in place, and reports the current file, the pending count, progress
 * and finish to registered listeners. Clients bind through LocalBinder to read state and add or
 * remove listeners. onStartCommand and control events wake the thread through the shared lock
 * monitor, and onDestroy sets destroyed and notifies so the thread can leave. Volatile fields
 * carry state written by the loop thread and read from binder and main threads.
 */
package com.talnovex.clean.module.compressor.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.compress.event.CompressControlEvent
import com.talnovex.clean.module.compress.event.DeleteWaitCompressEvent
import com.talnovex.clean.module.compressor.image.ImageCompressor
import com.talnovex.clean.repository.local.DpDatabase

import com.talnovex.clean.repository.local.compress.CompressFile

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.talnovex.clean.module.compressor.video.VideoCompressor

import com.talnovex.clean.utils.FileUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.ImageUtils as MediaUtils
import org.greenrobot.eventbus.EventBus as EventHub

import com.talnovex.clean.module.compress.MediaType

class CompressService : Service() {
    /**
     * Last video percent stored by notifyProgress; images never set it, and it is not cleared
     * between files, so a pause reports whatever value was stored last.
     */
    @Volatile
    private var progress = 0

    /**
     * Pending count read just before the current row was taken; only the loop thread writes it.
     */
    @Volatile
    private var pendingCount = 0L

    /**
     * True while a row is being handled and false while the queue is found empty, which
     * onStartCommand uses to decide whether to wake the loop.
     */
    @Volatile
    private var running = false

    /**
     * Holds the video compressor while compress() runs, so pause, resume and cancel from other
     * threads reach the active task; it is null during images and waits.
     */
    @Volatile
    private var videoTask: VideoCompressor? = null

    // 2 表示暂停
    @Volatile
    private var control = 0
    /**
     * This is a plain HashSet guarded by its own monitor; binder callers add and remove listeners
     * under it while the loop thread iterates a copy.
     */
    private val listeners : HashSet<CompressListener> = HashSet(8)

    /**
     * Set under lock in onDestroy, and each wait checks it under the same monitor first, so the
     * notify cannot fall between the check and the wait.
     */
    @Volatile
    private var destroyed = false

    /**
     * Copies the set under its monitor so callbacks run without holding it, and a listener added
     * or removed meanwhile does not disturb the iteration.
     */
    private fun listenerSnapshot(): List<CompressListener> = synchronized(listeners) { listeners.toList() }

    /**
     * Compared by the delete event to decide whether the row being removed is the one in progress.
     */
    @Volatile
    private var currentPath = ""
    /**
     * Monitor the loop waits on when the queue is empty or a row is paused; notified by
     * onStartCommand, non-pause control events and onDestroy.
     */
    private val lock = Object()

    /**
     * Returned by onBind; the getters read volatile fields without locking, so two reads may see
     * different passes of the loop.
     */
    inner class LocalBinder : Binder() {
        fun addListener(uploadListener: CompressListener) {
            synchronized(listeners) { listeners.add(uploadListener) }
        }

        fun getCurrentPath(): String {
            return currentPath
        }

        fun getProgress(): Int {
            return progress
        }

        fun isRunning(): Boolean {
            return running
        }

        fun getPendingCount(): Long {
            return pendingCount
        }

        fun removeListener(uploadListener: CompressListener) {
            synchronized(listeners) { listeners.remove(uploadListener) }
        }

    }

    /**
     * Runs on the thread started in onCreate until destroyed is set. Each pass waits for work,
     * counts and takes the next pending row, announces it, holds if control is 2, then compresses
     * it.
     */
    private fun runCompressLoop() {
        Logger.i(TAG, "Begin compress")
        while (!destroyed) {
            // If the queue is empty, the thread waits here. After a wake it reads the count again
            // and keeps waiting while nothing is pending.
            while (!destroyed && DpDatabase.getDatabase(MyApplication.context).compressDao().countPending() <= 0) {
                // Listeners get onCompressFinished on every pass of this wait, including each wake
                // that still finds the queue empty.
                running = false
                listenerSnapshot().forEach { it.onCompressFinished() }
                Logger.i(TAG, "Into wait")
                synchronized(lock) {
                    try {
                        if (!destroyed) lock.wait()
                    } catch (e: Exception) {
                        Logger.e(TAG, "lock fail", e)
                    }
                }
            }
            if (destroyed) break
            // Counted before the row is taken, so it includes the file about to be handled; three
            // queued rows report 3.
            val pendingNumber = DpDatabase.getDatabase(MyApplication.context).compressDao().countPending()
            running = true
            pendingCount = pendingNumber
            // A file removed since the count leaves none; the loop waits again.
            val file = DpDatabase.getDatabase(MyApplication.context).compressDao().nextPending() ?: continue
            currentPath = file.path
            // control starts from the row's stored status, so a row saved with status 2 holds
            // before compressing; a control event can change it at any time.
            control = file.status
            listenerSnapshot().forEach { it.onCompressFile(file.path) }
            listenerSnapshot().forEach { it.onCompressCountChanged(pendingNumber.toInt()) }
            // 有控制需要暂停
            if (control == 2) {
                Logger.i(TAG, "Into pause")
                listenerSnapshot().forEach {
                    it.onCompressProgress(currentPath, progress)
                }
                // Waits once without checking control again; a non-2 control event or onDestroy
                // wakes it, and the same row is then compressed.
                synchronized(lock) {
                    try {
                        if (!destroyed) lock.wait()
                    } catch (e: Exception) {
                        Logger.e(TAG, "lock fail", e)
                    }
                }
            }
            if (destroyed) break
            if (file.type == MediaType.IMAGE.ordinal) {
                Logger.i(TAG, "Begin compress image: ${file.path}")
                // Input and output are the same path, so the image is replaced in place at quality
                // 70 before updateFile records the row.
                ImageCompressor.compress(file.path, file.path, 70)
                DpDatabase.getDatabase(MyApplication.context).compressDao().updateFile(file)
                listenerSnapshot().forEach { it.onCompressFileEnd(file.path) }
            } else {
                Logger.i(TAG, "Begin compress video: ${file.path}")
                // Every video shares this one temp file, which is only written by this single loop
                // thread.
                val output = MyApplication.context.cacheDir.absolutePath + "/compress_tmp.mp4"
                try {
                    videoTask = VideoCompressor.builder()
                        .input(File(file.path))
                        .output(File(output))
                        .setThreadCount(1)
                        .onProgress {
                            // Forwards each percent to listeners and stores it, on whatever thread
                            // the compressor reports from.
                            notifyProgress(file, it)
                        }
                    // A null result means the task was never built, and it is treated like a
                    // failed compress. A failed video leaves the queue, so the loop goes on to the
                    // next; one stopped by the service's end stays queued.
                    val success = videoTask?.compress()
                    videoTask = null
                    if (success == true) {
                        // The row is updated first, then the temp file replaces the source and the
                        // media scan picks up the changed file.
                        DpDatabase.getDatabase(MyApplication.context).compressDao().updateFile(file)
                        // 复制完成 覆盖原文件即可
                        FileUtils.replace(output, file.path)
                        // 更新媒体库
                        MediaUtils.scanFile(MyApplication.context, file.path)
                        listenerSnapshot().forEach { it.onCompressFileEnd(file.path) }
                    } else {
                        Logger.w(TAG, "Compress video fail ")
                        if (!destroyed) DpDatabase.getDatabase(MyApplication.context).compressDao().deleteByPath(file.path)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "Compress video error", e)
                    if (!destroyed) DpDatabase.getDatabase(MyApplication.context).compressDao().deleteByPath(file.path)
                }

            }
            DpDatabase.getDatabase(MyApplication.context).compressDao().countPending()
        }
    }

    /**
     * Listeners receive the value before the progress field is updated.
     */
    private fun notifyProgress(file: CompressFile, value: Int) {
        listenerSnapshot().forEach {
            it.onCompressProgress(file.path, value)
        }
        progress = value
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Logger.i(TAG, "onCreate")
        // The isRegistered check keeps a second register call from throwing on the event bus.
        if (!EventHub.getDefault().isRegistered(this)) {
            EventHub.getDefault().register(this)
        }
        Thread {
            runCompressLoop()
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting destroyed and notifying under the lock wakes any wait; cancelling the video task
        // then lets compress() return so the loop can see destroyed and exit.
        synchronized(lock) {
            destroyed = true
            lock.notifyAll()
        }
        videoTask?.cancel()
        if (EventHub.getDefault().isRegistered(this)) {
            EventHub.getDefault().unregister(this)
        }
    }

    /**
     * 2 pauses the running video in place; any other value resumes it and wakes the lock, which
     * frees a paused row or makes the empty-queue wait count again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CompressControlEvent) {
        control = event.control
        Logger.i(TAG, "CompressControlEvent: ${event.control}")
        if (control == 2) {
            videoTask?.pause()
        } else {
            videoTask?.resume()
            synchronized(lock) {
                try {
                    lock.notifyAll()
                } catch (e: Exception) {
                    Logger.e(TAG, "Notify lock fail ", e)
                }
            }
        }
    }

    /**
     * Deletes the row on a background thread; if it is the current file, only a running video is
     * cancelled, since videoTask is null while an image is compressed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: DeleteWaitCompressEvent) {
        DpDatabase.getDatabase(MyApplication.context).compressDao().deleteByPath(event.path)
        if (event.path == currentPath) {
            videoTask?.cancel()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i(TAG, "onStartCommand")
        // Wakes the loop only when it is idle and not paused; a busy loop sees newly queued rows
        // when it counts on its next pass.
        if (!running && control != 2) {
            synchronized(lock) {
                try {
                    lock.notifyAll()
                } catch (e: Exception) {
                    Logger.e(TAG, "Notify lock fail ", e)
                }

            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        const val TAG = "CompressService"
    }
}
