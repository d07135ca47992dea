/*
 * Plays the local video whose file path arrives in the "video_path" extra, starting at once and
 * looping. Tapping the done button closes the screen with result code 602.
 */
package com.talnovex.clean.module.upload

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.databinding.ActivityVideoPreviewBinding2 as ActivityVideoPreviewBinding
import com.talnovex.clean.utils.MyLog as Logger
import java.io.File

class VideoPreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityVideoPreviewBinding = DataBindingUtil.setContentView(this, R.layout.activity_video_preview)
        val videoPath: String? = intent.getStringExtra("video_path")
        binding.videoView.playWhenReady = true
        binding.videoView.setLoop(true)
        // The caller must supply the path extra, because the non-null assertion throws if it is
        // absent.
        binding.videoView.setVideoURI(Uri.fromFile(File(videoPath!!)))
        binding.btnDone.setOnClickListener { finishWithResult(it) }
    }

    private fun finishWithResult(view: View) {
        Logger.log("On click ")
        val result = Intent()
        // The result intent carries no extras, so callers can only match the 602 code to learn
        // that the user finished.
        setResult(602, result)
        finish()
    }

    companion object
}
