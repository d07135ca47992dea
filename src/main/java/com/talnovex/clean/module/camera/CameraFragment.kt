/*
 * Runs a CameraView screen that takes photos, videos or both, depending on the support_type
 * argument read in onCreateView. A tap on the picture button, or a press of the video button
 * shorter than 500 ms, takes a picture. Holding the video button longer starts a recording capped
 * at 15 seconds. pressStartTime links the touch handlers with the delayed recording start, and the
 * view model's progress LiveData drives the progress bar. The capture listeners then navigate to
 * the image or video screen with the file path.
 */
package com.talnovex.clean.module.camera

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.Navigation
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.databinding.FragmentCameraBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.module.camera.CameraViewModel

class CameraFragment : BaseFragment()  {

    companion object {
        /**
         * Both jpg and mp4 files get the VID_ prefix under the external cache directory; the
         * millisecond field separates captures made within the same second.
         */
        private fun createTimestampedFile(context:Context?, suffix: String): File {
            val formatter = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US)
            val timestamp = formatter.format(Date())
            val fileName = "VID_$timestamp.$suffix"
            return File(context?.externalCacheDir, fileName)
        }
    }

    /**
     * Set once from the arguments in onCreateView and checked on every press and release to decide
     * which captures are allowed.
     */
    private var supportType = 0
    /**
     * Holds the time of the last ACTION_DOWN and also acts as a flag: 0 means the current press is
     * already handled, by a snapshot or a started recording, so the delayed startVideoRecording
     * call does nothing.
     */
    private var pressStartTime = System.currentTimeMillis()
    private lateinit var binding: FragmentCameraBinding
    private lateinit var viewModel: CameraViewModel

    private val navController by lazy {
        Navigation.findNavController(
            requireActivity(),
            R.id.fragment_container_view
        )
    }

    private fun addCameraListener() {
        binding.camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                val imageFilePath = createTimestampedFile(context, "jpg")
                // The JPEG bytes are written on the IO dispatcher, and navigation switches back to
                // Main only after the write finishes, so the image screen gets a path to a
                // complete file.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    CameraUtils.writeToFile(result.data, imageFilePath)
                    Log.d("CameraFragment", "image path " + imageFilePath.absoluteFile)
                    // Result take picture
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        navController.navigate(
                            R.id.action_cameraFragment_to_imageViewFragment,
                            Bundle().apply {
                                putString("image_path", imageFilePath.absolutePath)
                            }
                        )
                    }
                }
            }

            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                Log.d("CameraFragment", "video path " + result.file.absolutePath)
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    // Resets the shared progress so the observed progress bar returns to 0 before
                    // leaving this screen.
                    viewModel.progress.postValue(0)
//                                Result of takeVideo
                    navController.navigate(
                        R.id.action_cameraFragment_to_videoFragment,
                        Bundle().apply {
                            putString("video_path", result.file.absolutePath)
                        }
                    )
                }
            }
        })
    }

    private fun setupClickListener() = binding.btnTakePicture.setOnClickListener(::onCaptureClick)

    private fun onCaptureClick(v: View) {
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            binding.camera.takePicture()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() = binding.btnTakeVideo.setOnTouchListener(::handleTouch)

    private fun handleTouch(view: View?, event: MotionEvent?): Boolean {
        Logger.loge("CameraFragment", "take button on touch")
        val action: Int? = event?.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                Logger.loge("CameraFragment", "MotionEvent.ACTION_DOWN")
                pressStartTime = System.currentTimeMillis()
                binding.btnTakeVideo.setBackgroundResource(R.drawable.ic_take_photo_p)
                // Only modes 0 and 2 schedule a recording; mode 1 relies on the release path alone
                // to take a snapshot.
                if (supportType == 2 || supportType == 0) {
//                    开始计时 500ms
                    binding.btnTakeVideo.postDelayed({
                                    startVideoRecording()
                    }, 500)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Logger.loge("CameraFragment", "MotionEvent.MotionEvent.ACTION_UP")
                onTouchRelease()
            }
        }
        return true
    }

    private fun startVideoRecording() {
        if (pressStartTime == 0L) return
        val fileResult =
            createTimestampedFile(context, "mp4")
//      Start video recording with outPut file
//      time limit 15 seconds
        binding.camera.takeVideo(
            fileResult,
            15 * 1000
        )
        // Clearing the flag gives the later release a huge time gap (now minus 0), so it skips the
        // snapshot and only stops the video.
        pressStartTime = 0
        viewModel.startProgress()
    }

    private fun onTouchRelease() {
        binding.btnTakeVideo.setBackgroundResource(R.drawable.ic_take_photo)
        if (supportType == 1 || supportType == 0) {
            val timeGap =
                System.currentTimeMillis() - pressStartTime
            // Example: DOWN at 1000 and UP at 1300 give a gap of 300, so a snapshot is taken; once
            // recording has started, the gap is now minus 0, far above 500.
            if (timeGap < 500) {
                // short press
                binding.camera.takePictureSnapshot()
                pressStartTime = 0
            }
        }
        // Covers mode 2, where no snapshot is taken: a short press still clears the flag so the
        // pending recording is skipped.
        if (System.currentTimeMillis() - pressStartTime < 500) pressStartTime = 0
        // Also reached from onRecordProgress at 100 percent, so the time limit ends a recording
        // through the same path as a finger release.
        if (binding.camera.isTakingVideo()) {
            binding.camera.stopVideo()
            viewModel.stopProgress()
        }
    }

    private fun onRecordProgress(process: Int) {
        // Scales against the same 15000 used as the recording limit; for example, 7500 gives 7500
        // / 15000 * 100 = 50, and 15000 gives 100.
        val progress = (process / (15 * 1000f) * 100).toInt()
        Logger.loge("CameraFragment", "process $progress")
        binding.viewProgress.progress = progress
        if (progress == 100) {
            onTouchRelease()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_camera,
            container, false
        )
        viewModel = ViewModelProvider(this)[CameraViewModel::class.java]
        binding.setLifecycleOwner(viewLifecycleOwner)
        // Ties the camera to the view lifecycle so it opens and closes with this fragment's view.
        binding.camera.setLifecycleOwner(viewLifecycleOwner)

        arguments?.let {
            supportType = it.getInt("support_type", 0)
            when (supportType) {
                1 -> {
                    binding.tvTips.text = "轻触拍照"
                    binding.camera.setAudio(Audio.OFF)
                    binding.camera.setMode(Mode.PICTURE)
                }

                2 -> {
                    binding.tvTips.text = "长按摄像"
                    binding.camera.setMode(Mode.VIDEO)
                }
            }
        }

        binding.camera.setVideoBitRate(2796202)
        binding.camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM)
        binding.camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
        // Each progress value both moves the bar and can end the recording when it reaches 100.
        viewModel.progress.observe(viewLifecycleOwner, ::onRecordProgress)
        addCameraListener()
        setupTouchListener()
        setupClickListener()
        return binding.root
    }
    // 0 both 1 photo 2 video
}
