/*
 * Lets the user crop a local image into a square avatar and returns the saved file to the caller.
 * onCreate loads the file named by the "source" extra into the crop view with a square frame, and
 * the rotate buttons turn it in 90-degree steps. cropAndSave crops from the same source Uri,
 * writes the bitmap into the cache directory and finishes with result code 301 and the path under
 * "avatar_path".
 */
package com.talnovex.clean.module.setting.avatar

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import com.medivh.libjepgturbo.jepgcompress.CompressCore
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import java.io.File
import com.talnovex.clean.databinding.ActivityAvatarBinding
import com.talnovex.clean.utils.FileUtils as FileTypeDetector
import com.talnovex.clean.utils.MyLog as Logger

class AvatarActivity : BaseActivity() {

    lateinit var dataBinding: ActivityAvatarBinding

    private lateinit var sourceUri: Uri

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_avatar)
        dataBinding.lifecycleOwner = this
        dataBinding.activity = this

        // Setting false asks for light status bar icons; the !! throws if the root view has no
        // insets controller.
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = false

        // The "source" extra is required, so a missing extra throws here before anything loads.
        sourceUri =
            Uri.fromFile(File(intent.getStringExtra("source")!!))
        dataBinding.cropImageView
            .load(sourceUri)
            .useThumbnail(true)
            .execute(AvatarLoadCallback())

        dataBinding.cropImageView.setCropMode(CropImageView.CropMode.SQUARE)
    }

    fun closeActivity() {
        finish()
    }

    fun rotateLeft() {
        dataBinding.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
    }

    fun rotateRight() {
        dataBinding.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
    }

    fun cropAndSave() {
        dataBinding.cropImageView.crop(sourceUri)
            .execute(object : CropCallback {

                override fun onSuccess(bitmap: Bitmap?) {
                    // The extension keeps its leading dot, as the checks below compare it with
                    // ".gif" and ".png".
                    val ext = FileTypeDetector.getExtension(sourceUri.path.toString())

                    // save, set and go back
                    val resultPath = "${cacheDir.absolutePath}/${System.currentTimeMillis()}-avatar$ext"
                    CompressCore.d(resultPath, bitmap)

                    // GIF and PNG results skip this second CompressCore step and keep the file as
                    // written above.
                    if (ext!=".gif" && ext!=".png") {
                        //压缩图片
                        val compressPath = resultPath
                        CompressCore.a(resultPath, compressPath, 60)
                    }

                    val intent = Intent()
                    intent.putExtra("avatar_path", resultPath)
                    // The caller reads the new file path from "avatar_path" when the result code
                    // is 301.
                    setResult(301, intent)
                    finish()
                }

                override fun onError(e: Throwable?) {
                }

            })
    }

    /**
     * Nested rather than inner, so it holds no reference to the activity and only logs how the
     * load went.
     */
    class AvatarLoadCallback : LoadCallback {
        override fun onSuccess() {
            Logger.d("AvatarActivity", "load success !")
        }

        override fun onError(e: Throwable?) {
            e?.let { Logger.d("AvatarActivity", "load error: ${Logger.getStackTrace(e)}") }
        }

    }
}
