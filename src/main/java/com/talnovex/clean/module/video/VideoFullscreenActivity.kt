/*
 * Plays one video full screen, rebuilding its DynamicBean from the JSON in the "video_bean" extra.
 * The thumbnail is loaded once at creation, but the player is released on every pause. Playback is
 * therefore started again, looping, on every resume.
 */
package com.talnovex.clean.module.video

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.talnovex.clean.utils.CloudUrlHelper
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as VideoFullscreenBaseActivity
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.databinding.ActivityVideoFullscreenBinding
import com.google.gson.Gson as JsonHelper
import com.talnovex.clean.utils.Analytics as PageTracker
import com.talnovex.clean.utils.MyLog as Logger

class VideoFullscreenActivity : VideoFullscreenBaseActivity() {

    companion object

    private lateinit var dynamicBean: DynamicBean
    private lateinit var dataBinding: ActivityVideoFullscreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView<ActivityVideoFullscreenBinding>(this, R.layout.activity_video_fullscreen)

        val windowInsetsController =
            ViewCompat.getWindowInsetsController(dataBinding.root)!!
        windowInsetsController.let {
            it.isAppearanceLightStatusBars = false

        }

        val videoBeanStr = intent.getStringExtra("video_bean")
        dynamicBean = JsonHelper().fromJson(videoBeanStr, DynamicBean::class.java)

        // Set before the first start so that playback begins as soon as the source is ready.
        dataBinding.videoView.playWhenReady = true

        loadThumbnail(dynamicBean)
    }

    override fun onResume() {
        super.onResume()
        PageTracker.onResume(this)
        // This must run on every resume because onPause releases the player.
        playVideo(dynamicBean)
    }

    override fun onPause() {
        super.onPause()
        PageTracker.onPause()
        dataBinding.videoView.release()
    }

    /**
     * Only the first entry of snsFileList is used, and nothing loads when the list or that entry
     * is null. The raw thumb path is used when uploadState is 0 or thumbEncryptKey is -1 or lower.
     * Otherwise, for example with uploadState 1 and key 3, the path is appended to the media host
     * and passed to buildUrl with 3.
     */
    private fun loadThumbnail(dynamicBean: DynamicBean) {
        dynamicBean.snsFileList?.let { fileList ->
            fileList[0]?.let { file ->
                val thumbUrl = if (file.uploadState == 0 || file.thumbEncryptKey <= -1) {
                    file.thumb
                } else {
                    CloudUrlHelper.getInstance().buildUrl("http://media.example/${file.thumb}", file.thumbEncryptKey)
                }
                Glide.with(this)
                    .load(Uri.parse(thumbUrl))
                    .fitCenter()
                    .into(dataBinding.thumbImage)
            }
        }
    }

    /**
     * Uses the same rule as loadThumbnail, but with cloudPath and encryptKey instead of the thumb
     * fields.
     */
    private fun playVideo(dynamicBean: DynamicBean) {
        dynamicBean.snsFileList?.let { fileList ->
            fileList[0]?.let { file ->
                val videoUrl = if (file.uploadState == 0 || file.encryptKey <= -1) {
                    file.cloudPath
                } else {
                    CloudUrlHelper.getInstance().buildUrl("http://media.example/${file.cloudPath}", file.encryptKey)
                }
                // Looping keeps the clip replaying until the next pause releases the player.
                dataBinding.videoView.setLoop(true)
                dataBinding.videoView.setVideoURI(Uri.parse(videoUrl))
                Logger.d("VideoActivity", "viewPager select startPlay ")
                dataBinding.videoView.start()
            }
        }
    }
}
