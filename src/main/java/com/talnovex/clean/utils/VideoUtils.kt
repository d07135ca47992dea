/*
 * Reads the duration of a media file's video track with MediaExtractor, either to estimate an
 * average bit rate or to return the duration itself. Both functions check tracks in order and stop
 * at the first MIME type starting with "video/". A file with no video track leaves the duration at
 * 0.
 */
package com.talnovex.clean.utils

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.io.IOException

object VideoUtils {

    @Throws(IOException::class)
    fun bitRate(videoPath: String): Long {
        return MediaExtractor().let {
            it.setDataSource(videoPath)
            var duration = 0L//时间 秒
            for (index in 0 until it.trackCount) {
                val format = it.getTrackFormat(index)
                val mine = format.getString(MediaFormat.KEY_MIME)!!
                if (mine.startsWith("video/")) {
                    // KEY_DURATION is in microseconds, so this gives whole seconds. A clip shorter
                    // than one second truncates to 0, and bitRate then returns 0.
                    duration = format.getLong(MediaFormat.KEY_DURATION) / 1000000
                    break
                }
            }
            it.release()
            if (duration > 0) {
                val file = File(videoPath)
                // Uses the whole file size in bits, audio included, over the video duration:
                // 10,000,000 bytes over 20 s gives 80,000,000 / 20 = 4,000,000 bits per second.
                file.length() * 8 / duration
            } else {
                0L
            }
        }
    }

    fun duration(videoPath: String): Long {
        var duration = 0L//时间 毫秒
        try {
            val extractor = MediaExtractor()
            extractor.setDataSource(videoPath)
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                val mine = format.getString(MediaFormat.KEY_MIME)!!
                if (mine.startsWith("video/")) {
                    // Microseconds divided by 1000 gives milliseconds.
                    duration = format.getLong(MediaFormat.KEY_DURATION) / 1000
                    break
                }
            }
            extractor.release()
        } catch (e: Exception) {
            MyLog.d("VideoUtils", "get duration error ")
        }
        return duration
    }

}
