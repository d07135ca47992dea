/*
 * Plays a video from a Uri onto a TextureView inside a FrameLayout, sizing the texture with
 * margins to fit or crop it and overlaying a centered indeterminate spinner while loading or
 * buffering. Playback needs two asynchronous events: the TextureView must report its
 * SurfaceTexture, and MediaPlayer must finish prepareAsync. setVideoURI defers openVideo until the
 * texture exists, and targetState records what the caller asked for so preparedListener can start
 * playback later. state tracks the player's actual phase and gates the MediaPlayer calls through
 * isInPlaybackState. When an OnProcessListener is set, start launches a main-looper handler that
 * reports the position every 50 ms until release clears it.
 */
package com.almetor.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.talnovex.clean.utils.DensityUtils as DimensionUtils
import com.talnovex.clean.utils.MyLog as LogHelper
import java.lang.ref.WeakReference
import com.talnovex.CleanSpirit.R

/**
 * Support video resize
 */

open class VideoView2 constructor(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet), MediaController.MediaPlayerControl {

    var onProcessListener: OnProcessListener? = null

    /**
     * state is what the player has reached, while targetState is what callers requested, so a
     * start or pause issued before preparation completes is honored once preparedListener runs.
     */
    private var state = STATE_IDLE
    private var targetState = STATE_IDLE
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Milliseconds to seek to once prepared; seekTo stores it while no player is playable and
     * resets it to 0 after an immediate seek.
     */
    private var seekWhenPrepared = 0
    /**
     * Set by setVideoURI when no texture exists yet, so onSurfaceTextureAvailable opens the video
     * later.
     */
    private var openWhenTextureAvailable = false
    private var looping = false
    /**
     * When true, openVideo sets targetState to playing so playback begins right after preparation.
     */
    var playWhenReady = false
    private lateinit var uri: Uri
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    var onInfoListener: MediaPlayer.OnInfoListener? = null

    private val textureView: TextureView = TextureView(context)

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            log("onSurfaceTextureAvailable playWhenReady: $playWhenReady  targetState $targetState  openWhenTextureAvailable $openWhenTextureAvailable")
            this@VideoView2.surfaceTexture = surfaceTexture
            // openVideo needs both uri and the texture; this path covers a setVideoURI call made
            // before the texture was ready.
            if (openWhenTextureAvailable) {
                openVideo()
            }
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            log("onSurfaceTextureSizeChanged $width  $height")
            val needToStart = targetState == STATE_PLAYING
            // Starts only when the texture's new size equals the video's pixel size exactly, e.g.
            // a 1280x720 video in a 1280x720 texture.
            val isVideoSizeKnown = videoWidth == width && videoHeight == height
            if (mediaPlayer != null && needToStart && isVideoSizeKnown) {
                log("start onSurfaceTextureSizeChanged")
                start()
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            this@VideoView2.surfaceTexture = null
            // Passing true resets state, targetState and playWhenReady, so a texture that later
            // becomes available does not resume playback on its own.
            releasePlayer(true)
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }

    private val progressBar = ProgressBar(context)

    init {
        textureView.surfaceTextureListener = surfaceTextureListener
        // Index 0 keeps the texture beneath the spinner added next.
        addView(textureView, 0)

        // A 35dp square spinner centered over the video, hidden until buffering or a delayed start
        // shows it.
        val layoutParams = LayoutParams(DimensionUtils.dpToPx(context, 35F), DimensionUtils.dpToPx(context, 35F))
        layoutParams.gravity = Gravity.CENTER
        progressBar.visibility = View.GONE
        progressBar.isIndeterminate = true
        progressBar.indeterminateDrawable = ContextCompat.getDrawable(context, R.drawable.loading_indicator)
        addView(progressBar, layoutParams)
    }

    /**
     * Posted by start with a 1000 ms delay while the player is not yet playable, and removed when
     * video rendering starts.
     */
    private val showProgressTask = Runnable { showProgressBar() }


    /** All event listeners  */
    private val preparedListener = MediaPlayer.OnPreparedListener { mp ->
        state = STATE_PREPARED

        mediaPlayer?.isLooping = looping
        onPreparedListener?.onPrepared(mp)

        // Runs after state becomes PREPARED, so seekTo seeks at once and resets seekWhenPrepared
        // to 0.
        if (seekWhenPrepared > 0) {
            seekTo(seekWhenPrepared)
        }
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        // Zero dimensions, e.g. an audio-only source, skip the layout update but still honor a
        // pending start.
        if (videoWidth != 0 && videoHeight != 0) {
            updateVideoLayout()
            if (targetState == STATE_PLAYING) {
                log("Start onPrepared 1")
                start()
            } else {
                log("target state is no playing in onPrepared")
            }
        } else if (targetState == STATE_PLAYING) {
            log("Start onPrepared 2")
            start()
        }
    }
    private val videoSizeChangedListener = MediaPlayer.OnVideoSizeChangedListener { mp, width, height ->
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
    }
    private val completionListener = MediaPlayer.OnCompletionListener { mp ->
        state = STATE_PLAYBACK_COMPLETED
        // targetState also becomes completed so a later texture size change does not restart
        // playback.
        targetState = STATE_PLAYBACK_COMPLETED
        onCompletionListener?.onCompletion(mp)
    }
    private val errorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
        log("what: $what  extra: $extra")
        state = STATE_ERROR
        targetState = STATE_ERROR
        onErrorListener?.onError(mp, what, extra)
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        true
    }
    private val infoListener = MediaPlayer.OnInfoListener { mp, what, extra ->
        onInfoListener?.onInfo(mp, what, extra)
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> progressBar.visibility = View.VISIBLE
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> progressBar.visibility = View.GONE
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> progressBar.visibility = View.GONE
        }
        true
    }

    /**
     * Fits the video to the view by setting margins on the texture; it needs both the video size
     * and this view's laid-out size, otherwise it returns with the layout unchanged.
     */
    private fun updateVideoLayout() {

        if(videoWidth <= 0 || videoHeight <= 0) {
            return
        }

        if(width <= 0 || height <= 0) {
            return
        }

        val layoutParams = textureView.layoutParams as LayoutParams

        // Videos whose height is less than 1.4 times their width are fitted inside the view. E.g.
        // a 1920x1080 video in a 1080x1920 view gives gap = (1920*1920 - 1080*1080) / 3840 =
        // 656.25, so 656 px margins top and bottom.
        if (videoHeight.toFloat() / videoWidth < 1.4f) { //当视频过于扁平时

            // 按控件宽度等比缩放视频后，上下剩余的空白高度
            val gapHeightPx = (height * videoWidth - videoHeight * width) / (videoWidth * 2.0f)

            log("padding y is $gapHeightPx")

            // A negative gap means fitting to width overflows vertically, so the video is fitted
            // to height instead: a 1280x1200 video in a 1080x720 view gives gap -146.25, then side
            // margins of (1080 - 768) / 2 = 156.
            if(gapHeightPx < 0) { //当视频按宽度缩放后高于控件时
                log("padding is smaller than 20, ignore")
                val gapWidthPx = (width - videoWidth.toFloat() * height / videoHeight) / 2
                layoutParams.setMargins(gapWidthPx.toInt(), 0, gapWidthPx.toInt(), 0)
            } else {
                layoutParams.setMargins(0, gapHeightPx.toInt(), 0, gapHeightPx.toInt())
            }
        }
        else {
            //控件的宽高比大于等于视频的宽高比
            if(height.toFloat() / width >= videoHeight.toFloat() / videoWidth) {
                // Taller videos cover the view instead and are cropped by negative margins: a
                // 720x1280 video in a 1080x2340 view scales to 1316.25 px wide, giving margins of
                // -118 on each side.
                val gapWidthPx = (width - videoWidth.toFloat() * height / videoHeight) / 2
                log("margin x: $gapWidthPx")
                layoutParams.setMargins(gapWidthPx.toInt(), 0, gapWidthPx.toInt(), 0)
            }
            else {
                // Here the view is wider than the video's shape, so width is filled and top and
                // bottom are cropped: 720x1280 in 1080x1600 gives (1600 - 1920) / 2 = -160.
                val gapHeightPx = (height - videoHeight.toFloat() * width / videoWidth) / 2
                log("margin y: $gapHeightPx")
                layoutParams.setMargins(0, gapHeightPx.toInt(), 0, gapHeightPx.toInt())
            }
        }

        // Reassigning the layout params triggers a new layout with the margins.
        textureView.layoutParams = layoutParams
    }


    override fun canPause(): Boolean {
        return isInPlaybackState()
    }

    override fun canSeekBackward(): Boolean {
        return isInPlaybackState()
    }

    override fun canSeekForward(): Boolean {
        return isInPlaybackState()
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun getCurrentPosition(): Int {
        // Returns 0 whenever the player is missing, idle, preparing or in error.
        return if (isInPlaybackState()) mediaPlayer!!.currentPosition else 0
    }

    override fun getDuration(): Int {
        // -1 signals an unknown duration before preparation.
        return if (isInPlaybackState()) mediaPlayer!!.duration else -1
    }

    override fun isPlaying(): Boolean {
        return (isInPlaybackState()
                && mediaPlayer!!.isPlaying)
    }

    override fun pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
                state = STATE_PAUSED
            }
        }
        // targetState becomes paused even before preparation, which stops preparedListener from
        // auto-starting.
        targetState = STATE_PAUSED
    }

    fun showProgressBar(){
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar(){
        progressBar.visibility = View.GONE
    }

    fun setLoop(loop: Boolean) {
        mediaPlayer?.isLooping = loop
        // Stored in looping too, so a player created later by openVideo picks it up in
        // preparedListener.
        looping = loop
    }

    override fun seekTo(msec: Int) {
        var msec = msec
        getCurrentPosition()
        if (isInPlaybackState()) {
            // On API 26 and later, videos shorter than 13000 ms use SEEK_CLOSEST to land on the
            // exact position rather than a nearby sync frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && duration < 13000) { //Android 8.0 短视频精确定位
                mediaPlayer?.seekTo(msec.toLong(), MediaPlayer.SEEK_CLOSEST)
            }
            else {
                mediaPlayer?.seekTo(msec)
            }
            // A seek already done leaves nothing pending.
            msec = 0
        }
        seekWhenPrepared = msec
    }

    fun setVolume(left: Float, right: Float) {
        mediaPlayer?.setVolume(left, right)
    }

    fun setVideoURI(uri: Uri) {
        log(" setVideoURI ${uri}")
        this.uri = uri
        // Opens immediately if the texture exists; otherwise openWhenTextureAvailable defers the
        // open to onSurfaceTextureAvailable.
        if (surfaceTexture == null) {
            log("NO ready for playback yet.  ")
            openWhenTextureAvailable = true
        } else {
            openWhenTextureAvailable = false
            openVideo()
        }
    }

    /**
     * Replaces any existing player without clearing targetState, so a pending start or pause
     * carries over to the new one. Callers must have set uri and have a non-null surfaceTexture.
     */
    private fun openVideo() {
        releasePlayer(false)
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnPreparedListener(preparedListener)
        mediaPlayer?.setOnVideoSizeChangedListener(videoSizeChangedListener)
        mediaPlayer?.setOnCompletionListener(completionListener)
        mediaPlayer?.setOnErrorListener(errorListener)
        // This inline listener is the one installed; besides forwarding, it hides the spinner and
        // cancels the delayed spinner task when rendering starts.
        mediaPlayer?.setOnInfoListener { mp, what, extra ->
            log("onInfo what $what  extra $extra")
            onInfoListener?.onInfo(mp,what,extra)
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> progressBar.visibility = View.VISIBLE
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> progressBar.visibility = View.GONE
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    progressBar.visibility = View.GONE
                    removeCallbacks(showProgressTask)
                }
            }
            true
        }
        try {
            mediaPlayer?.setDataSource(context, uri, null)
            mediaPlayer?.setSurface(Surface(surfaceTexture))
            mediaPlayer?.setScreenOnWhilePlaying(true)
            // Preparation is asynchronous; preparedListener continues once the source is ready.
            mediaPlayer?.prepareAsync()
            state = STATE_PREPARING
            if (playWhenReady) {
                targetState = STATE_PLAYING
            }
        } catch (ex: Exception) {
            // The player stays assigned, but isInPlaybackState returns false for STATE_ERROR, so
            // the guarded control calls do nothing.
            state = STATE_ERROR
            LogHelper.error("VideoView2", "openVideo", ex)
        }
    }

    override fun start() {
        log("start $state")
        // If the player is not yet playable, only targetState changes here, and preparedListener
        // or onSurfaceTextureSizeChanged calls start again later; the spinner appears if that
        // takes over a second.
        if (isInPlaybackState()) {
            mediaPlayer?.start()
            state = STATE_PLAYING
        } else {
            log("Skip start, because has is no playback state")
            postDelayed(showProgressTask, 1000)
        }
        targetState = STATE_PLAYING

        // The handler is created once and reused; sending DEF_WHAT begins its 50 ms reporting
        // loop.
        if (onProcessListener != null) {
            if (progressHandler == null) {
                progressHandler = ProgressHandler(Looper.getMainLooper(), WeakReference(this@VideoView2))
            }
            progressHandler?.sendEmptyMessage(ProgressHandler.DEF_WHAT)
        }
    }

    fun release() {
        hideProgressBar()
        releasePlayer(true)
        progressHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Clears playWhenReady so the next openVideo does not by itself set targetState to playing.
     */
    fun resetPlayer() {
        mediaPlayer?.reset()
        playWhenReady = false
    }

    /**
     * stop throws IllegalStateException in states where it is not allowed, such as idle or error,
     * so it is caught and release still runs. Passing false keeps targetState for openVideo.
     */
    fun releasePlayer(clearInfo: Boolean) {
        try {
            mediaPlayer?.stop()
        } catch (ex: IllegalStateException) {
            LogHelper.error("VideoView2", "releasePlayer", ex)
        }
        mediaPlayer?.release()
        mediaPlayer = null
        if (clearInfo) {
            state = STATE_IDLE
            targetState = STATE_IDLE
            playWhenReady = false
        }
    }

    /*
     * Whether or not the MediaPlayer is in playback state.
     */
    private fun isInPlaybackState(): Boolean {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playable.
        return mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING
    }

    fun setVideoViewOnClickLister(clickListener: View.OnClickListener?) {
        textureView.setOnClickListener { view -> clickListener?.onClick(view) }
    }

    private var progressHandler: ProgressHandler? = null

    /**
     * Holds the view weakly so the main-looper queue does not keep it alive. Each message reports
     * the position and schedules the next one in 50 ms, and release stops the loop by removing its
     * messages.
     */
    class ProgressHandler(looper: Looper, private val videoView2: WeakReference<VideoView2>) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            val view = videoView2.get()
            if (view != null) {
                val currentPosition: Int = view.currentPosition
                videoView2.get()?.onProcessListener?.onProcess(currentPosition)
            }
            // Removing first keeps at most one pending DEF_WHAT message, even if start sent
            // another.
            removeMessages(DEF_WHAT)
            sendEmptyMessageDelayed(DEF_WHAT, 50)
        }

        companion object {
            const val DEF_WHAT = 100
        }
    }

    interface OnProcessListener {
        fun onProcess(position: Int)
    }

    fun log(msg: String) {
        // The view's tag is appended to tell instances apart in the log.
        LogHelper.debug("VideoView2", "$msg - $tag")
    }

    companion object {
        private const val STATE_ERROR = -1
        private const val STATE_IDLE = 0
        private const val STATE_PREPARING = 1
        private const val STATE_PREPARED = 2
        private const val STATE_PLAYING = 3
        private const val STATE_PAUSED = 4
        private const val STATE_PLAYBACK_COMPLETED = 5
    }
}
