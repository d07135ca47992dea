/*
 * One shared instance runs every search as a task on a single worker thread. As a result, the
 * image search, the video search and isQueued lookups never run at the same time. Each kind has
 * its own AtomicInteger status, advanced only by compare-and-set in status(). Concurrent polls
 * therefore cannot start two searches of one kind.
 */
package com.talnovex.clean.module.compress

import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.compressor.image.ImageCompressor
import com.talnovex.clean.module.fileBrowse.bean.FileType
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.compress.CompressFile
import com.talnovex.clean.repository.local.compress.ImageEntity
import com.talnovex.clean.repository.local.compress.VideoEntity
import com.talnovex.clean.sqlite.SqLiteProxy
import com.talnovex.clean.sqlite.bean.MediaFile
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Finds what the compress screens offer: the scanned (media.db) JPEG photos without the
 * "compressed" EXIF comment and the scanned videos, either not in the compress queue, written to
 * the ImageEntity / VideoEntity tables that CompressViewModel polls. Reading a status while idle
 * (0) starts that search (1). Once it has ended, the status still reads 1 once more, so that the
 * poll reads the rows it wrote, then 2 once; the next read starts a new search.
 */
class CompressTaskManager private constructor() {
    companion object {
        /**
         * status() only ever returns RUNNING or DONE; IDLE and ENDED exist only inside the
         * AtomicIntegers.
         */
        private const val IDLE = 0
        private const val RUNNING = 1
        private const val DONE = 2
        private const val ENDED = 3
        private val instance = CompressTaskManager()

        @JvmStatic
        fun getInstance(): CompressTaskManager = instance
    }

    private val worker = Executors.newSingleThreadExecutor()
    private val imageStatus = AtomicInteger(IDLE)
    private val videoStatus = AtomicInteger(IDLE)

    private val database: DpDatabase
        get() = DpDatabase.getInstance(MyApplication.getContext())

    fun getImageStatus(): Int = status(imageStatus) {
        // Keeps only names ending in .jpg or .JPG, so photo.Jpg or .jpeg files are left out. It
        // also drops files that have a compress-table row or that ImageCompressor reports as
        // compressed.
        val photos = media(FileType.IMAGE).filter {
            (it.name.endsWith(".jpg") || it.name.endsWith(".JPG")) && !isListed(it.path) && !ImageCompressor.hasCompressed(it.path)
        }
        database.imageDao().insertAll(photos.map { ImageEntity(it.path, it.length()) })
    }

    fun getVideoStatus(): Int = status(videoStatus) {
        database.videoDao().insertAll(media(FileType.VIDEO).filter { !isListed(it.path) }.map { VideoEntity(it.path, it.length()) })
    }

    /** Whether the file waits in the compress queue (queued, not compressed yet). */
    fun isQueued(path: String): Boolean = worker.submit<Boolean> {
        // get() makes the caller wait until the worker reaches this lookup, after any search
        // already queued; a path with no row reads false.
        database.compressDao().getByPath(path)?.let { it.status != CompressFile.DONE } ?: false
    }.get()

    /**
     * Any row counts, whatever its status, so both queued and already compressed files are
     * excluded.
     */
    private fun isListed(path: String) = database.compressDao().getByPath(path) != null

    /**
     * Rows of the given FileType, matched by its ordinal as a string and sorted by path. isFile
     * drops paths whose file is gone or is a directory.
     */
    private fun media(type: FileType): List<File> =
        SqLiteProxy.instance().query("media.db", "select * from media where type = ? order by path",
            arrayOf(type.ordinal.toString()), MediaFile::class.java).map { File(it.path) }.filter { it.isFile }

    private fun status(status: AtomicInteger, search: () -> Unit): Int {
        if (status.compareAndSet(IDLE, RUNNING)) {
            worker.execute {
                try {
                    search()
                } finally {
                    // finally sets ENDED even when the search throws, so a failed search still
                    // lets the polls move on.
                    status.set(ENDED)
                }
            }
            return RUNNING
        }
        // Trace: after a search ends, this poll returns 1 and sets DONE, the next returns 2 and
        // sets IDLE, and the one after starts a new search. While RUNNING, every CAS fails and 1
        // is returned.
        if (status.compareAndSet(ENDED, DONE)) return RUNNING
        return if (status.compareAndSet(DONE, IDLE)) DONE else RUNNING
    }
}
