/*
 * Polls the local video and image tables once a second on an IO coroutine, and pushes each batch
 * of new rows to LiveData for observers. A loop ends when CompressTaskManager reports status 2 for
 * its media kind, and it then posts true to the completion flag. Each loop keeps its own offset,
 * but both write to the same done LiveData.
 */
package com.talnovex.clean.module.compress

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.compress.ImageEntity
import com.talnovex.clean.repository.local.compress.VideoEntity
import kotlinx.coroutines.delay

class CompressViewModel : BaseViewModel() {

    /**
     * Holds only the most recent batch of newly appended rows, not the whole table, so an observer
     * has to gather batches itself.
     */
    private var videos = MutableLiveData<List<VideoEntity>>()
    private var images = MutableLiveData<List<ImageEntity>>()
    /**
     * Both polling loops share this flag, so it turns true as soon as either loop ends.
     */
    private var done = MutableLiveData<Boolean>()
    val isDone: LiveData<Boolean>
        get() = done

    val getImages: LiveData<List<ImageEntity>>
        get() = images
    val getVideos: LiveData<List<VideoEntity>>
        get() = videos


    /**
     * Each pass posts only the rows appended since the last posted list. The offset is a running
     * total of all rows posted so far, so a second batch starts after every earlier batch.
     */
    fun startVideoPolling() {
        launchOnIO {
            var posted = 0
            while (true) {
                var size: Int = posted
                var allList = DpDatabase.getInstance(MyApplication.getContext()).videoDao().getAll()
                // If the table has 3 rows on the first pass and 5 on the next, the first pass
                // posts all 3 and the second posts subList(3, 5), which is the 2 new rows.
                var subList: List<VideoEntity> = allList.subList(size, allList.size)
                if (subList.isNotEmpty()) videos.postValue(subList)
                posted += subList.size
                // The status is checked only after the delay, so each loop reads its table at
                // least once before it can stop.
                delay(1000)
                // 状态 2：视频任务结束，停止轮询
                if (CompressTaskManager.getInstance().getVideoStatus() == 2) {
                    done.postValue(true)
                    break
                }
            }

        }
    }

    fun startImagePolling() {
        launchOnIO {
            var posted = 0
            while (true) {
                var size: Int = posted
                var allList = DpDatabase.getInstance(MyApplication.getContext()).imageDao().getAll()
                // Uses the same running offset as the video loop, applied to the image table.
                var subList: List<ImageEntity> = allList.subList(size, allList.size)
                if (subList.isNotEmpty()) images.postValue(subList)
                posted += subList.size
                delay(1000)
                // 状态 2：图片任务结束，停止轮询
                if (CompressTaskManager.getInstance().getImageStatus() == 2) {
                    done.postValue(true)
                    break
                }
            }

        }
    }

}
