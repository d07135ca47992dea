/*
 * One page of the video pager. newInstance stores the post both as JSON arguments and directly in
 * bean. onCreate parses the arguments only when bean is unset, as after recreation. onCreateView
 * fills the texts, prepares a looping player and watches the view model's comment result. Playback
 * starts only through onSelected, and onPause clears the selected mark. onComment passes text to
 * the view model, and its result bumps the comment counter.
 */
package com.talnovex.clean.module.widgets.video

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.almetor.player.toro.ToroVideoView
import com.google.gson.Gson
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.widgets.video.mv.VideoViewModel
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.utils.CloudUrlHelper
import com.talnovex.clean.utils.ToastUtils

/**
 * One video post of the video feed: plays its first file while it is the page shown; a comment
 * from the reply bar (onComment) goes to this post.
 */
class VideoItemFragment : androidx.fragment.app.Fragment() {

    companion object {
        fun newInstance(bean: DynamicBean, index: Int): VideoItemFragment = VideoItemFragment().apply {
            arguments = Bundle().apply {
                putString("video_bean", Gson().toJson(bean))
                putInt("index", index)
            }
            // Set directly, so the first onCreate skips parsing. After the system recreates the
            // fragment, this field is unset and the JSON argument is used instead.
            this.bean = bean
        }
    }

    lateinit var bean: DynamicBean
        private set
    private var videoView: ToroVideoView? = null
    private var selected = false
    private lateinit var viewModel: VideoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!this::bean.isInitialized) {
            bean = Gson().fromJson(requireArguments().getString("video_bean"), DynamicBean::class.java)
        }
        // Scoped to this fragment, so each page observes only its own comment results.
        viewModel = ViewModelProvider(this).get(VideoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video_item, container, false)
        videoView = view.findViewById(R.id.video_view)
        view.findViewById<TextView>(R.id.user_name)!!.text = bean.snsUser.name
        view.findViewById<TextView>(R.id.content)!!.text = bean.content
        val commentCount = view.findViewById<TextView>(R.id.comment_count)!!
        commentCount.text = bean.formatCommentCount()
        viewModel.commentResult.observe(viewLifecycleOwner) { state ->
            if (state.state == ApiState.SUCCESS && state.result != null) {
                // Adds one to the number shown: "12" becomes "13". Text that does not parse as an
                // Int is replaced by 1.
                commentCount.text = (commentCount.text.toString().toIntOrNull()?.plus(1) ?: 1).toString()
                ToastUtils.makeText(requireContext(), getString(R.string.comment_sent)).show()
            } else if (state.state == ApiState.FAIL) {
                ToastUtils.makeText(requireContext(), state.error ?: "评论失败").show()
            }
        }
        // Only the first attached file plays. A post without files leaves the player without a
        // source.
        val file = bean.snsFileList?.firstOrNull()
        if (file != null) {
            // When uploadState is 0, cloudPath is used directly as the URL. Any other value builds
            // a URL through CloudUrlHelper from the media host plus cloudPath and the file's
            // encryptKey.
            val url = if (file.uploadState == 0) file.cloudPath else CloudUrlHelper.instance
                .buildUrl("http://media.example/" + file.cloudPath, file.encryptKey)
            videoView?.setLoop(true)
            videoView?.setVideoURI(Uri.parse(url))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // onPause clears selected, so playback resumes here only if onSelected ran after the last
        // pause.
        if (selected) {
            videoView?.start()
        }
    }

    /** This page is now shown: it plays. */
    fun onSelected() {
        selected = true
        // These are no-ops until onCreateView has created the player, and again after
        // onDestroyView.
        videoView?.playWhenReady = true
        videoView?.start()
    }

    override fun onPause() {
        super.onPause()
        // A later onResume will not restart this page by itself. The pager has to call onSelected
        // again.
        selected = false
        videoView?.pause()
    }

    /** A comment typed in the reply bar while this page is shown. */
    fun onComment(text: String) {
        // Empty or whitespace-only text sends nothing.
        if (text.isBlank()) {
            return
        }
        // Targets this page's post, with null as the third argument. The outcome arrives through
        // commentResult, observed in onCreateView.
        viewModel.sendComment(bean.snsUserId, bean.dynamicId, null, text)
    }

    override fun onDestroyView() {
        // Releases the player before the view goes. The reference is dropped so the play and pause
        // calls do nothing until a new view exists.
        videoView?.release()
        videoView = null
        super.onDestroyView()
    }
}
