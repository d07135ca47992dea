/*
 * loadData reads image rows from media.db on the IO dispatcher and then walks the files in path
 * order. Each file is scored on IO, and blurry ones are appended to imageList on the main thread.
 * The VagueImg DAO works as a cache keyed by path and checked against lastModified, so unchanged
 * files skip decoding on later runs. items always carries the same imageList object, posted again
 * after each find.
 */
package com.talnovex.clean.module.vague

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.fileBrowse.bean.FileType
import com.talnovex.clean.repository.local.DpDatabase
import com.talnovex.clean.repository.local.bean.ImageInfo
import com.talnovex.clean.repository.local.vague.VagueImg
import com.talnovex.clean.sqlite.SqLiteProxy
import com.talnovex.clean.sqlite.bean.MediaFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Blurry photos: each scanned photo (media.db) gets its Brenner gradient, the mean of
 * (g(x+2, y) - g(x, y))² over its grey levels at [WIDTH] pixels wide, kept in VagueImg until the
 * file changes; a photo under [BLURRY] is blurry and is handed on (items) as soon as found.
 */
class VagueImageViewModel : ViewModel() {
    companion object {
        /**
         * Every photo is scaled to this width before scoring, so scores from different resolutions
         * can be compared.
         */
        const val WIDTH = 256
        const val BLURRY = 100.0
    }

    val imageList = ArrayList<ImageInfo>()
    val items = MutableLiveData<MutableList<ImageInfo>>()

    /** false while looking, true when done. */
    val loading = MutableLiveData<Boolean>()

    fun loadData() {
        loading.value = false
        imageList.clear()
        items.value = imageList
        viewModelScope.launch {
            val photos = withContext(Dispatchers.IO) {
                SqLiteProxy.instance().query("media.db", "select * from media where type = ? order by path",
                    arrayOf(FileType.IMAGE.ordinal.toString()), MediaFile::class.java).map { File(it.path) }
            }
            // The loop runs on viewModelScope's main dispatcher, so only the main thread touches
            // imageList and the LiveData, while files are checked one at a time on IO.
            for (photo in photos) {
                if (withContext(Dispatchers.IO) { isBlurry(photo) }) {
                    imageList.add(ImageInfo(photo))
                    items.value = imageList
                }
            }
            loading.value = true
        }
    }

    private fun isBlurry(file: File): Boolean {
        if (!file.isFile) return false
        val dao = DpDatabase.getInstance(MyApplication.getContext()).getVagueImgDao()
        val known = dao.getByPath(file.path)
        // A decode failure gives null, so the file counts as not blurry and nothing is stored for
        // it.
        val score = if (known != null && known.lastModify == file.lastModified()) known.brenner
        else brenner(file)?.also { dao.insert(VagueImg(file.path, it, file.lastModified(), false)) } ?: return false
        return score < BLURRY
    }

    private fun brenner(file: File): Double? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 2 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        // Power-of-two subsampling goes on while the halved width stays at least WIDTH. A 4000 px
        // wide photo steps through 2, 4 and 8 and stops at 8 (4000 / 16 = 250), so it decodes
        // about 500 px wide; a 300 px photo stays at 1.
        while (bounds.outWidth / (options.inSampleSize * 2) >= WIDTH) {
            options.inSampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: return null
        // The height keeps the aspect ratio, so 500 × 375 becomes 256 × 192; very wide images keep
        // at least one row.
        val height = maxOf(1, bitmap.height * WIDTH / bitmap.width)
        val scaled = Bitmap.createScaledBitmap(bitmap, WIDTH, height, true)
        val pixels = IntArray(WIDTH * height)
        scaled.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, height)
        // Integer luma whose weights sum to 1000, so white stays 255.
        val grey = IntArray(pixels.size) {
            ((pixels[it] shr 16 and 0xff) * 299 + (pixels[it] shr 8 and 0xff) * 587 + (pixels[it] and 0xff) * 114) / 1000
        }
        var sum = 0.0
        for (y in 0 until height) {
            // x stops at WIDTH - 3 so that x + 2 stays inside the row; d² is at most 65025, so the
            // int square cannot overflow.
            for (x in 0 until WIDTH - 2) {
                val d = grey[y * WIDTH + x + 2] - grey[y * WIDTH + x]
                sum += d * d
            }
        }
        // The mean is taken over all (WIDTH - 2) × height pairs, for example 254 × 192 = 48768
        // pairs for a 256 × 192 image.
        return sum / ((WIDTH - 2) * height)
    }
}
