/*
 * Wraps a MediaPlayer that renders into a TextureView and exposes it as a
 * MediaController.MediaPlayerControl. setVideoURI opens the player at once, or defers opening
 * until onSurfaceTextureAvailable when no SurfaceTexture exists yet. Two integer fields track
 * state. currentState follows the player: 1 after prepareAsync, 2 when prepared, 3 after start, 5
 * on completion, -1 on error, 0 after a clearing release. targetState records what callers asked
 * for, so a start() issued before preparation is replayed by the prepared listener. Progress is
 * pushed to onProcessListener by a main-looper handler that reschedules itself every 50 ms.
 */
package com.talnovex.clean.module.player.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.MediaController
import com.talnovex.clean.utils.MyLog as Logger
import java.lang.ref.WeakReference

/**
 * 封装处理的VideoView
 * 增加错误处理和默认播放
 * ①错误处理 --> 在 openVideo() 中设置 onErrorListener
 * ②自动播放 --> textureView 在 onSurfaceTextureAvailable 中打开待播放的视频
 */
open class VideoView2(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet), MediaController.MediaPlayerControl {

    companion object {
        /**
         * Message code for progress ticks. start() sends the literal 100, which is the same code.
         */
        const val UPDATE = 100
    }

    private var currentState = 0
    private var targetState = 0
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Seek position in milliseconds that was requested before the player could seek. The prepared
     * listener applies it, and a seekTo made in a playback state resets it to 0.
     */
    private var seekWhenPrepared = 0
    /**
     * Set when setVideoURI arrives before the surface exists. It tells onSurfaceTextureAvailable
     * to call openVideo.
     */
    private var openWhenTextureAvailable = false
    /**
     * Kept apart from the player because openVideo creates a fresh MediaPlayer each time, and the
     * prepared listener copies this value onto it.
     */
    private var looping = false
    /**
     * When true, openVideo sets targetState to 3 so playback begins as soon as preparation
     * finishes. A clearing release resets it to false.
     */
    var playWhenReady = false
    private var videoUri: Uri? = null

    /**
     * 设置了SurfaceTextureListener
     */
    private val textureView = TextureView(context)
        .apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int, height: Int
                ) {
                    logMessage("onSurfaceTextureSizeChanged $width  $height")
                    // Starts only if playback was requested and the new surface size equals the
                    // video's pixel size. Any other resize leaves the player alone.
                    val isValidState = targetState == 3
                    val hasValidSize = videoWidth == width && videoHeight == height
                    if (mediaPlayer != null && isValidState && hasValidSize) {
                        logMessage("start onSurfaceTextureSizeChanged")
                        start()
                    }
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    this@VideoView2.surfaceTexture = null
                    // The player renders into this surface, so it cannot outlive it. Returning
                    // true lets the TextureView release the SurfaceTexture.
                    releasePlayer(true)
                    return true
                }

                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int, height: Int
                ) {
                    logMessage(
                        "onSurfaceTextureAvailable " +
                                "playWhenReady: $playWhenReady  " +
                                "targetState $targetState  " +
                                "openWhenTextureAvailable $openWhenTextureAvailable"
                    )
                    // Stored so openVideo can wrap it in a Surface for the player.
                    this@VideoView2.surfaceTexture = surface
                    if (openWhenTextureAvailable) {
                        // 默认打开视频
                        openVideo()
                    }
                }
            }
        }

    init {
        addView(textureView, 0)
    }

    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    var onInfoListener: MediaPlayer.OnInfoListener? = null
    var onProcessListener: ProgressListener? = null
    /**
     * Runs once preparation completes. It applies looping, notifies the caller, applies any
     * pending seek, reads the video size, and starts playback if targetState is 3.
     */
    private val internalPreparedListener = MediaPlayer.OnPreparedListener { mp ->
        //设置mediaPlayer属性、尺寸等
        currentState = 2
        mediaPlayer?.isLooping = looping
        onPreparedListener?.onPrepared(mp)
        if (seekWhenPrepared > 0) {
            seekTo(seekWhenPrepared)
        }
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        if (videoWidth != 0 && videoHeight != 0) {
            updateTextureViewLayout()
            if (targetState == 3) {
                logMessage("Start onPrepared 1")
                start()
            } else {
                logMessage("target state is no playing in onPrepared")
            }
        } else {
            // A zero width or height, which MediaPlayer reports when the size is unknown or there
            // is no video, skips the relayout but still honours a pending start.
            if (targetState == 3) {
                logMessage("Start onPrepared 2")
                start()
            }
        }
    }

    //根据视频与TextureView的宽高比例调整TextureView的边距
    private fun updateTextureViewLayout() {
        // Example for the first branch: a 1080x1920 view showing 1920x1080 video has a ratio of
        // 0.5625, below 1.4. paddingY = (1920*1920 - 1080*1080) / 3840 = 656.25. That leaves about
        // 608 px of height, which matches 1080*1080/1920. The other two branches set horizontal or
        // vertical margins from the video size scaled to the view.
        if (videoWidth > 0 && videoHeight > 0) {
            val lp: FrameLayout.LayoutParams
            if ((videoHeight.toFloat() / videoWidth) < 1.4F) {
                val paddingY = ((height * videoWidth) - (videoHeight * width)) / (videoWidth * 2F)
                logMessage("padding y is $paddingY")
                // Differences under 20 px return early and leave the current layout params
                // untouched, including any margins set earlier.
                if (paddingY < 20F) {
                    logMessage("padding is smaller than 20, ignore")
                    return
                }
                //实际视频的宽高比例与TextureView的宽高比例差距很大
                lp = textureView.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, paddingY.toInt(), 0, paddingY.toInt())
            } else if ((height.toFloat() / width) >= (videoHeight.toFloat() / videoWidth)) {
                //TextureView的宽高比例大于等于实际视频的宽高比例
                val marginX = (width - (videoWidth.toFloat() * height / videoHeight)) / 2
                logMessage("margin x: $marginX")
                lp = textureView.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(marginX.toInt(), 0, marginX.toInt(), 0)
            } else {
                //实际视频的宽高比例大于TextureView的宽高比例
                val marginY = (height - (videoHeight.toFloat() * width / videoWidth)) / 2
                logMessage("margin y: $marginY")
                lp = textureView.layoutParams as FrameLayout.LayoutParams
                lp.setMargins(0, marginY.toInt(), 0, marginY.toInt())
            }
            textureView.layoutParams = lp
        }
    }

    /**
     * Only records the size. Nothing is relaid out here; the values are read by the surface-size
     * check and by updateTextureViewLayout on the next prepare.
     */
    private val internalVideoSizeListener =
        MediaPlayer.OnVideoSizeChangedListener { mp, _, _ ->
            videoWidth = mp.videoWidth
            videoHeight = mp.videoHeight
        }

    /**
     * Completion sets both states to 5, which isInPlaybackState accepts, so position and duration
     * queries keep working.
     */
    private val internalCompletionListener = MediaPlayer.OnCompletionListener { mp ->
        currentState = 5
        targetState = 5
        onCompletionListener?.onCompletion(mp)
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also invoke the
     * completion listener. State -1 makes isInPlaybackState false.
     */
    private val internalErrorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
        logMessage("what: $what  extra: $extra")
        currentState = -1
        targetState = -1
        onErrorListener?.onError(mp, what, extra)
        true
    }

    private val internalInfoListener = MediaPlayer.OnInfoListener { mp, what, extra ->
        onInfoListener?.onInfo(mp, what, extra)
        true
    }


    /**
     * 检查当前播放器状态
     * 状态处于 mediaPlayer ！= null 并且 除 -1 、0 、1 状态之外的其他状态
     */
    private fun isInPlaybackState(): Boolean {
        return mediaPlayer != null
                && currentState != -1
                && currentState != 0
                && currentState != 1
    }

    /**
     * Builds a new player for videoUri. It replaces any old player through releasePlayer(false),
     * which keeps targetState, so a start() requested earlier still applies after a reopen.
     */
    private fun openVideo() {
        val uri = videoUri
        if (uri == null) {
            Logger.d("VideoView2", "openVideo error uri is null")
            return
        }
        //释放之前的播放器
        releasePlayer(false)
        mediaPlayer = MediaPlayer()
        with(mediaPlayer!!) {
            setOnPreparedListener(internalPreparedListener)
            setOnVideoSizeChangedListener(internalVideoSizeListener)
            setOnCompletionListener(internalCompletionListener)
            setOnErrorListener(internalErrorListener)
            setOnInfoListener(internalInfoListener)

            try {
                setDataSource(context, videoUri!!, null)
                setSurface(Surface(surfaceTexture))
                setScreenOnWhilePlaying(true)
                prepareAsync()
                // currentState becomes 1 only after prepareAsync returns. An exception from
                // setDataSource, setSurface or prepareAsync jumps to the catch and sets -1
                // instead.
                currentState = 1
                if (playWhenReady) {
                    //预处理未完成，把目标状态设置为播放中
                    targetState = 3
                }
            } catch (e: Exception) {
                currentState = -1
                Logger.e("VideoView2", "openVideo", e)
            }
        }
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
        // Fixed at 0, as is the buffer percentage below, so neither value is reported.
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState()) {
            mediaPlayer!!.currentPosition
        } else 0
    }

    override fun getDuration(): Int {
        return if (isInPlaybackState()) {
            // Outside a playback state, duration reports -1 while getCurrentPosition falls back to
            // 0.
            mediaPlayer!!.duration
        } else -1
    }

    override fun isPlaying(): Boolean {
        return isInPlaybackState() && mediaPlayer!!.isPlaying
    }

    fun logMessage(msg: String) {
        Logger.d("VideoView2", "$msg - $tag")
    }

    fun isIdle(): Boolean {
        // True only before any URI is set or after release(), because releasePlayer alone keeps
        // videoUri.
        return mediaPlayer == null && videoUri == null
    }

    override fun pause() {
        if (isInPlaybackState() && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            currentState = 3
        }
        // targetState 4 is recorded even when nothing is playing, so a later prepare does not
        // auto-start.
        targetState = 4
    }

    override fun seekTo(msec: Int) {
        val pos = msec
        val cur = currentPosition
        if (isInPlaybackState()) {
            mediaPlayer?.seekTo(pos)
            seekWhenPrepared = 0
        } else {
            // Before preparation, the position is held and the prepared listener applies it.
            seekWhenPrepared = pos
        }
    }

    /**
     * Applied to the current player immediately and remembered for any player created later.
     */
    fun setLoop(loop: Boolean) {
        mediaPlayer?.isLooping = loop
        looping = loop
    }

    fun setVideoURI(uri: Uri) {
        logMessage(" setVideoURI $uri")
        videoUri = uri
        // With no surface, opening waits for onSurfaceTextureAvailable. With a surface, the
        // previous player is released and the new URI opens immediately.
        if (surfaceTexture == null) {
            logMessage("NO ready for playback yet.  ")
            openWhenTextureAvailable = true
        } else {
            openWhenTextureAvailable = false
            openVideo()
        }
    }

    /**
     * Safe to call before preparation: targetState 3 makes the prepared listener start playback
     * later. The progress handler is created once and reused, and each call sends another tick
     * only when onProcessListener is set.
     */
    override fun start() {
        logMessage("start")
        if (isInPlaybackState()) {
            mediaPlayer?.start()
            currentState = 3
        } else {
            logMessage("Skip start, because has is no playback state")
        }
        // 修改目标状态
        targetState = 3
        onProcessListener?.let {
            if (handler == null) {
                handler = ProcessHandler(
                    Looper.getMainLooper(),
                    WeakReference(this)
                )
            }
            handler?.sendEmptyMessage(100)
        }
    }

    /**
     * Full teardown. It resets state, forgets the URI and cancels the progress loop, which
     * otherwise keeps ticking after pause or completion.
     */
    fun release() {
        releasePlayer(true)
        videoUri = null
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * openVideo passes false so the requested state survives a reopen. true also resets both
     * states and playWhenReady.
     */
    fun releasePlayer(clearState: Boolean) {
        // stop() runs before release() only in a playback state, and the reference is cleared so
        // isInPlaybackState() then fails.
        if (isInPlaybackState()) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        if (clearState) {
            currentState = 0
            targetState = 0
            playWhenReady = false
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    private var handler: ProcessHandler? = null

    /**
     * Holds the view through a WeakReference so that queued messages do not keep it reachable.
     */
    class ProcessHandler(looper: Looper, private val videoViewRef: WeakReference<VideoView2>) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            videoViewRef.get()?.let {
                // Reads the position, which is 0 outside a playback state, and forwards it to the
                // listener.
                val progress = it.getCurrentPosition()
                videoViewRef.get()?.let {
                    it.onProcessListener?.onProgress(progress)
                }
            }
            // Dropping pending UPDATE messages before scheduling the next one keeps a single 50 ms
            // loop, even when start() is called repeatedly.
            removeMessages(UPDATE)
            sendEmptyMessageDelayed(UPDATE, 50)
        }
    }

}
