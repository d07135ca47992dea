/*
 * Shows one local video page. Glide draws a still from the file into the thumb view, which carries
 * the path as its transition name, and VideoView2 loops the same file. Playback follows the
 * fragment lifecycle: start on resume, pause on pause, release when the view goes. The pager
 * resumes only the current page, so only the shown video plays. The menu is set up with file type
 * 2.
 */
package com.talnovex.clean.module.player.video

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.player.BasePlayerFragment
import com.talnovex.clean.module.player.view.VideoView2
import java.io.File

/** One local video of LocalMediaPlayerActivity: its first frame, then the video while the page shows. */
class VideoFragment : BasePlayerFragment() {

    companion object {
        fun newInstance(fileBean: LocalFileBean, transition: Boolean, showMenu: Boolean): VideoFragment =
            VideoFragment().apply { arguments = arguments(fileBean, transition, showMenu) }
    }

    /**
     * Both are null until onViewCreated; the lifecycle calls below skip while they are null.
     */
    private var thumbView: ImageView? = null
    private var videoView: VideoView2? = null

    fun getTransitionImageView(): ImageView? = thumbView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_local_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val path = getFileBean()!!.path
        thumbView = view.findViewById<ImageView>(R.id.thumb)!!.apply { transitionName = path }
        Glide.with(this).load("file://$path").into(thumbView!!)
        videoView = view.findViewById<VideoView2>(R.id.video_view)!!.apply {
            setLoop(true)
            setVideoURI(Uri.fromFile(File(path)))
        }
        if (requireArguments().getBoolean("transition")) {
            activity?.startPostponedEnterTransition()
        }
        initMenu(view, 2)
        mediaFragmentListener?.onInit()
    }

    override fun onResume() {
        super.onResume()
        videoView?.start()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    /**
     * A recreated view assigns a new videoView in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        videoView?.release()
    }
}
