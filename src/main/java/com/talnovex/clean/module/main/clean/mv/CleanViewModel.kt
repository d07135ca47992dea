/*
 * Reads storage sizes from SdCardUtils, which is imported under two aliases, and turns them into a
 * ProgressInfo pair of a percent and a text for the UI. Each load method does its work inside
 * launchOnIO and posts the result to its own private MutableLiveData, which callers read through
 * the read-only getters. Both text builders fill the same progress_text string resource, with the
 * used size first and the total size second.
 */
package com.talnovex.clean.module.main.clean.mv

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.main.clean.bean.ProgressInfo
import com.talnovex.clean.utils.SdCardUtils as CacheStats
import com.talnovex.clean.utils.SdCardUtils as FileNameHelper
import com.talnovex.clean.utils.Formatter as FileSizeFormatter

class CleanViewModel : BaseViewModel() {
    /**
     * Only loadCacheSize writes this field, and only loadCleanResult writes cleanProgress.
     */
    private val cacheSizeProgress = MutableLiveData<ProgressInfo>()
    private val cleanProgress = MutableLiveData<ProgressInfo>()

    fun getCacheSizeProgress(): LiveData<ProgressInfo> = cacheSizeProgress

    fun getCleanProgress(): LiveData<ProgressInfo> = cleanProgress

    fun loadCacheSize(context: Context) {
        launchOnIO {
            val timeStart = FileNameHelper.getFreeSize()
            val totalSize = FileNameHelper.getTotalSize()
            val percent = calcPercent(timeStart, totalSize)
            val progressText = formatProgressText(context, timeStart, totalSize)
            // postValue hands the value to the main thread, so it can be called from the
            // background block, where setValue would throw.
            cacheSizeProgress.postValue(ProgressInfo(percent, progressText))
        }
    }

    fun loadCleanResult(context: Context) {
        launchOnIO {
            val percent = CacheStats.getUsedPercent()
            val progressText = formatUsageText(context)
            cleanProgress.postValue(ProgressInfo(percent, progressText))
        }
    }

    private fun formatUsageText(context: Context): String {
        val totalSize = CacheStats.getTotalSize()
        val totalSizeTxt = FileSizeFormatter.format(totalSize - CacheStats.getFreeSize())
        val remainingSizeTxt = FileSizeFormatter.format(totalSize)

        return context.getString(R.string.progress_text).format(totalSizeTxt, remainingSizeTxt)
    }

    private fun calcPercent(timeStart: Long, totalSize: Long): Int {
        // For 100 total and 25 free: (100 - 25) / 100 * 100 + 0.5 = 75.5, and ceil gives 76. A
        // total of 0 yields NaN, which toInt() turns into 0.
        return Math.ceil((totalSize - timeStart) / totalSize.toDouble() * 100 + 0.5).toInt()
    }

    private fun formatProgressText(context: Context, timeStart: Long, totalSize: Long): String {
        val timeStartTxt = FileSizeFormatter.format(totalSize - timeStart)
        val totalSizeTxt = FileSizeFormatter.format(totalSize)
        return context.getString(R.string.progress_text).format(timeStartTxt, totalSizeTxt)
    }
}
