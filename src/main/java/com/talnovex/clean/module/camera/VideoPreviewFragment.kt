/*
 * Plays a local video whose path comes from the "video_path" argument and, when confirm is
 * pressed, returns that path to the hosting activity with result code 201 before finishing it. The
 * path is captured in onCreate, before onCreateView sets up the player and wires the button, so
 * both depend on it being set.
 */
package com.talnovex.clean.module.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment

import java.io.File

import com.talnovex.clean.databinding.FragmentVideoBinding2 as FragmentVideoBinding

import com.talnovex.clean.utils.MyLog as Logger

class VideoPreviewFragment : BaseFragment() {
    /**
     * Stays null when the fragment is created without arguments.
     */
    private var videoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            videoPath = it.getString("video_path")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = DataBindingUtil.inflate<FragmentVideoBinding>(
            inflater,
            R.layout.fragment_video,
            container,
            false
        )

        binding.videoView.playWhenReady = true
        binding.videoView.setLoop(true)
        binding.videoView.setVideoURI(Uri.fromFile(File(videoPath!!)))
        binding.confirmButton.setOnClickListener {
            returnVideoResult(it)
        }
        return binding.root
    }

    private fun returnVideoResult(view: View) {
        Logger.log("On click ")
        val intent = Intent().apply {
            // Unlike the image preview, the path goes back as a single string extra, not a list.
            putExtra("video_path", videoPath)
        }
        requireActivity().setResult(201, intent)
        requireActivity().finish()
    }

    companion object
}
