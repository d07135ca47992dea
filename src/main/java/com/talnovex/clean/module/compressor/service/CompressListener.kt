/*
 * Callback set a listener implements to follow the compress service. The calls arrive on the
 * service's loop thread, so a listener must move any UI work to the main thread itself.
 */
package com.talnovex.clean.module.compressor.service

/**
 * What CompressService reports to the listeners added through its LocalBinder; called on the
 * service's loop thread.
 */
interface CompressListener {
    /** The number of files not compressed yet, when the next one starts. */
    fun onCompressCountChanged(count: Int)

    /** The queue is empty: the service waits for new files. */
    fun onCompressFinished()

    fun onCompressPaused()

    /** The file now being compressed. */
    fun onCompressFile(filePath: String)

    /** Percent done of the file being compressed (videos). */
    fun onCompressProgress(filePath: String, progress: Int)

    /** The file is compressed and has replaced the original. */
    fun onCompressFileEnd(filePath: String)
}
