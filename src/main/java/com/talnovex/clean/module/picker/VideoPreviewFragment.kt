/*
 * Plays a single local video from the "video_path" argument, starting at once and looping. When
 * the user taps finish, it returns that path to the activity with result 201. The player is set up
 * in onCreateView and released in onDestroyView, so each view gets its own player.
 */
package com.talnovex.clean.module.picker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.databinding.FragmentVideoPreviewBinding
import java.io.File

class VideoPreviewFragment : BaseFragment() {
    private var videoPath: String? = null
    private lateinit var binding: FragmentVideoPreviewBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so the path is ready before the view is built; it stays null if the
        // argument is absent.
        arguments?.apply {
            videoPath = getString("video_path")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<FragmentVideoPreviewBinding>(
            inflater,
            R.layout.fragment_video_preview,
            container,
            false
        )

        binding.videoView.apply { 
            playWhenReady = true
            setLoop(true)
            // Requires the "video_path" argument; the plain path is wrapped as a file Uri.
            val uri = Uri.fromFile(File(videoPath!!))
            setVideoURI(uri)
        }

        binding.finish.setOnClickListener {
            val resultIntent = Intent().apply {
                putExtra("video_path", videoPath)
            }
            // 201: result code for a previewed video
            requireActivity().setResult(201, resultIntent)
            requireActivity().finish()
        }
        
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player with the view, because onCreateView builds a new one each time.
        binding.videoView.release()
    }
}
