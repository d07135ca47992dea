/*
 * loadData moves findGroups to the IO dispatcher, then on the main thread refills imageList and
 * publishes that same list; loadState turns false before the work and true after it. findGroups
 * hashes each scanned photo, groups the photos greedily in path order, rewrites the two tables and
 * returns the rows. hash decodes a reduced bitmap and builds the 64-bit value from it.
 */
package com.talnovex.clean.module.deduplicate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.fileBrowse.bean.FileType
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.bean.ImageInfo
import com.talnovex.clean.repository.local.deduplicate.DeduplicateGroup
import com.talnovex.clean.repository.local.deduplicate.DeduplicateImg
import com.talnovex.clean.sqlite.SqLiteProxy
import com.talnovex.clean.sqlite.bean.MediaFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Near-duplicate photos: every scanned photo (media.db) gets an average hash (8x8 grey levels
 * against their mean); photos whose hashes differ in at most [MAX_DISTANCE] bits form a group,
 * the largest picture of each is the best one. The groups are kept in DeduplicateGroup and
 * DeduplicateImg; the list holds a header row (empty path) before each group's photos.
 */
class DeduplicateViewModel : ViewModel() {
    companion object {
        /**
         * Bits two hashes may differ in and still match: hashes 5 bits apart are grouped, hashes 7
         * bits apart are not.
         */
        const val MAX_DISTANCE = 6
    }

    /**
     * A photo that decoded, with its hash and its width times its height, which is used to pick
     * the best one.
     */
    private class Hashed(val file: File, val hash: Long, val pixels: Long)

    /**
     * The one list instance that PreviewFragment also reads; loadData refills it in place instead
     * of replacing it.
     */
    private val imageList = ArrayList<ImageInfo>()
    private val imageListData = MutableLiveData<MutableList<ImageInfo>>()
    private val loadState = MutableLiveData<Boolean>()

    fun getImageList(): MutableList<ImageInfo> = imageList

    fun getImageListData(): LiveData<MutableList<ImageInfo>> = imageListData

    /** false while looking, true when done. */
    fun getLoadState(): LiveData<Boolean> = loadState

    fun loadData() {
        // Set on the calling thread through value, so loadData must be called on the main thread.
        loadState.value = false
        viewModelScope.launch {
            val rows = withContext(Dispatchers.IO) { findGroups() }
            imageList.clear()
            imageList.addAll(rows)
            imageListData.value = imageList
            loadState.value = true
        }
    }

    private fun findGroups(): List<ImageInfo> {
        // mapNotNull drops paths that are not files or cannot be decoded, so the indices below
        // count decodable photos only.
        val photos = SqLiteProxy.instance().query("media.db", "select * from media where type = ? order by path",
            arrayOf(FileType.IMAGE.ordinal.toString()), MediaFile::class.java)
            .mapNotNull { hash(File(it.path)) }
        val rows = ArrayList<ImageInfo>()
        val images = ArrayList<DeduplicateImg>()
        val groups = ArrayList<DeduplicateGroup>()
        // Marks photos already placed, so no photo ends up in two groups.
        val grouped = BooleanArray(photos.size)
        for (i in photos.indices) {
            if (grouped[i]) continue
            val group = arrayListOf(photos[i])
            for (j in i + 1 until photos.size) {
                // Each candidate is compared only with the group's first photo, not with every
                // member, so the groups depend on path order.
                if (!grouped[j] && java.lang.Long.bitCount(photos[i].hash xor photos[j].hash) <= MAX_DISTANCE) {
                    grouped[j] = true
                    group.add(photos[j])
                }
            }
            // A photo with no match is not a duplicate, so it gets no header, no rows and no
            // database entry.
            if (group.size < 2) continue
            // The largest picture wins; for equal pixel counts the larger file wins.
            val best = group.maxWith(compareBy<Hashed>({ it.pixels }, { it.file.length() }))
            // Ids run 1, 2, 3 in the order the groups are found, and the DeduplicateImg rows point
            // to them.
            val groupId = groups.size + 1L
            groups.add(DeduplicateGroup(groupId))
            // The header row's empty path is what LocalThumbAdapter.isHeader tests.
            rows.add(ImageInfo(File("")))
            for (photo in group) {
                rows.add(ImageInfo(photo.file, photo === best))
                images.add(DeduplicateImg(photo.file.path, groupId, photo === best))
            }
        }
        val db = DpDatabase.getDatabase(MyApplication.getContext())
        // The old results are cleared before inserting, so the tables hold only this run's groups;
        // this still runs on the IO thread.
        db.getSecondDao().deleteAll()
        db.getThirdDao().deleteAll()
        db.getThirdDao().insertAll(groups)
        db.getSecondDao().insertAll(images)
        return rows
    }

    private fun hash(file: File): Hashed? {
        if (!file.isFile) return null
        // The first pass reads only the size and decodes no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // A size of zero or less means the file is not a readable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        // The sample size keeps doubling while both sides stay at least 512: a 4000x3000 photo
        // goes to 2 and then 4, stops because 4000/8 = 500, and decodes at about 1000x750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= 512 && bounds.outHeight / (options.inSampleSize * 2) >= 512) {
            options.inSampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: return null
        // Shrinks to 8x8 with filtering, so each cell averages a region of the picture.
        val small = Bitmap.createScaledBitmap(bitmap, 8, 8, true)
        val pixels = IntArray(64)
        small.getPixels(pixels, 0, 8, 0, 0, 8, 8)
        // Grey level with the usual 299/587/114 luma weights, kept as integers scaled by 1000.
        val grey = pixels.map { (it shr 16 and 0xff) * 299 + (it shr 8 and 0xff) * 587 + (it and 0xff) * 114 }
        val mean = grey.average()
        var hash = 0L
        for (i in grey.indices) {
            // Cell i, counted row by row from the top left, sets bit i when it is at least as
            // bright as the mean; an even grey picture sets all 64 bits.
            if (grey[i] >= mean) hash = hash or (1L shl i)
        }
        // The pixel count comes from the original bounds, not the sampled decode, so the best
        // photo is judged at full size.
        return Hashed(file, hash, bounds.outWidth.toLong() * bounds.outHeight)
    }
}
