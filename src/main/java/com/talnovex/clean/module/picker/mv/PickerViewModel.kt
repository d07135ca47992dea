/*
 * Loads JPEG, PNG and GIF images from MediaStore on an IO coroutine, plus MP4 videos unless
 * onlySelectedImg is true, and posts a combined newest-first list and an image-only list.
 * Selection state is kept on the MediaFile objects in imageList (selected, selectNum).
 * initSelectList and selectList(Boolean) turn those flags into an ordered selection. Video
 * durations are computed in the background and pushed to the adapter through a weak reference.
 * imageList must be posted before the selection methods run, because several of them read
 * imageList.value with !!.
 */
package com.talnovex.clean.module.picker.mv

import android.content.Context
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.picker.PickerAdapter
import com.talnovex.clean.module.picker.bean.MediaFile
import com.talnovex.clean.utils.TimeUtils
import com.talnovex.clean.utils.VideoUtils
import com.talnovex.clean.module.base.BaseViewModel
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PickerViewModel : BaseViewModel() {

    companion object {
        const val TAG = "PickerViewModel"
    }

    // 相册列表数据
    val allMediaFileList = MutableLiveData<List<MediaFile>>()

    // 当前展示的图片列表
    val imageList = MutableLiveData<List<MediaFile>>()

    // 已选择的照片
    val selectList = MutableLiveData<ArrayList<MediaFile>>()

    // 预览起始位置
    val previewStartPos = MutableLiveData(0)

    // 已选择的图片张数
    var selectNum = MutableLiveData(0)

    // 最大可选择的图片张数
    var maxSelectImgNum = 9

    // true-只选择图片，false-可选择视频和图片
    var onlySelectedImg = false

    fun initPhotoAlbum(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = context.contentResolver
            val allMediaFileArrayList = ArrayList<MediaFile>(512)
            val imageArrayList = ArrayList<MediaFile>(512)
            val projection = null
            val selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                    MediaStore.Images.Media.MIME_TYPE + "=? or " +
                    MediaStore.Images.Media.MIME_TYPE + "=?"
            val selectionArgs = arrayOf("image/jpeg", "image/png", "image/gif")
            val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
            // Both lists get the same MediaFile instances, so a selection made through imageList
            // also shows in allMediaFileList.
            resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder).use { cursor ->
                while (cursor!!.moveToNext()) {
                    val data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val lastModify = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                    // 类型：0-图片
                    val mediaFile = MediaFile(data, 0, false, 0, lastModify)

                    allMediaFileArrayList.add(mediaFile)
                    imageArrayList.add(mediaFile)
                }
            }

            if (!onlySelectedImg) {
                val videoSelection = MediaStore.Video.Media.MIME_TYPE + "=?"
                val videoSelectionArgs = arrayOf("video/mp4")
                resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, videoSelection, videoSelectionArgs, sortOrder).use { cursor ->
                    while (cursor!!.moveToNext()) {
                        // The Images.Media column constants come from MediaColumns, which the
                        // video table shares, so they resolve here too.
                        val data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                        val lastModify = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                        // 类型：1-视频
                        val mediaFile = MediaFile(data, 1, false, 0, lastModify)
                        allMediaFileArrayList.add(mediaFile)
                    }
                }
            }

            // Each query is sorted on its own, so the merged list needs a re-sort. Images at 300
            // and 100 and a video at 200 end up as 300, 200, 100.
            if (allMediaFileArrayList.size > 1) {
                allMediaFileArrayList.sortByDescending { it.lastModify }
            }
            // postValue delivers later on the main thread, so value can still be null right after
            // initPhotoAlbum returns.
            allMediaFileList.postValue(allMediaFileArrayList)
            imageList.postValue(imageArrayList)
        }
    }

    // 预览页加载相册：已加载过则沿用，已选状态保留
    fun loadMedia() {
        // Only a null value triggers a load, so an already loaded list and its selected flags are
        // kept.
        if (allMediaFileList.value == null) {
            initPhotoAlbum(MyApplication.getContext())
        }
    }

    fun initDuration(pos: Int, mediaFile: MediaFile, adapter: WeakReference<PickerAdapter>) {
        launchOnIO {
            // Integer division drops the remainder, so 65432 becomes 65.
            val seconds = VideoUtils.duration(mediaFile.path) / 1000
            val passTime = TimeUtils.getPassTime(seconds)
            mediaFile.duration = passTime
            // If the adapter has been collected, get() returns null and the refresh is skipped.
            launchOnUI { adapter.get()?.refreshDuration(pos, mediaFile) }
        }
    }

    // 取消选择
    fun cancelSelect(cancelNum: Int) {
        val curList = imageList.value
        curList?.forEach {
            // Closes the gap left by the cancelled number. With picks 1, 2, 3 and cancelNum 2, the
            // item numbered 3 becomes 2. The cancelled item and the selectNum LiveData are not
            // changed here.
            if (it.selected && it.selectNum > cancelNum) {
                it.selectNum--
            }
        }
    }

    // 更新选择的图片数
    fun updateSelectNum(selectNum: Int) {
        this.selectNum.postValue(selectNum)
    }

    fun imgMediaFile(pos: Int, onlySelected: Boolean): MediaFile? {
        var mediaFile: MediaFile? = null
        if (onlySelected) {
            // pos indexes selectList when onlySelected is true, otherwise imageList; a pos outside
            // the list throws.
            mediaFile = selectList.value?.let { it[pos] }
        } else {
            mediaFile = imageList.value?.let { it[pos] }
        }
        return mediaFile
    }

    // 初始化已选择图片列表
    fun initSelectList() {
        val picList = ArrayList<MediaFile>(16)
        // Selected items are gathered in imageList order and collection stops at nine. They are
        // then sorted by selectNum so the list follows pick order.
        for (it in imageList.value!!) {
            if (!it.selected) {
                continue
            }
            picList.add(it)
            if (picList.size == 9) {
                break
            }
        }
        if (picList.size > 1) {
            picList.sortBy { it.selectNum }
        }
        // Posted asynchronously, so selectList.value is not updated when this returns.
        selectList.postValue(picList)
    }

    fun positionOnImgList(mediaFile: MediaFile): Int {
        imageList.value!!.indices.forEach {
            // Matches by path. A miss returns 0, which cannot be told apart from a match at the
            // first position.
            if (mediaFile.path == imageList.value!![it].path) {
                return it
            }
        }
        return 0
    }

    fun imgIsSelect(pos: Int): Boolean {
        // Returns false while imageList has not been loaded.
        return imageList.value?.let { it[pos] }?.selected ?: false
    }

    // 获取已选择图片的绝对路径列表
    fun selectList(onlySelected: Boolean): ArrayList<String> {
        if (!onlySelected) {
            // Uses the same collection and ordering as initSelectList but returns paths directly
            // and posts nothing.
            val picList = ArrayList<MediaFile>(16)
            for (it in imageList.value!!) {
                if (!it.selected) {
                    continue
                }
                picList.add(it)
                if (picList.size == 9) {
                    break
                }
            }
            if (picList.size > 1) {
                picList.sortBy { it.selectNum }
            }
            val result = ArrayList<String>(16)
            picList.forEach { result.add(it.path) }
            return result
        } else {
            selectList.value?.let {
                if (it.size > 1) {
                    // Sorts the list held by selectList in place, which changes its order without
                    // notifying observers.
                    it.sortBy { it.selectNum }
                }
            }
            // Throws if selectList was never posted.
            selectList.value!!.let {
                val result = ArrayList<String>(16)
                it.forEach { result.add(it.path) }
                return result
            }
        }
    }
}
