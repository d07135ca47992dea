/*
 * Subclasses VideoView2 to add two overlays, a full-size cover image and a centered 40dp play
 * icon. The cover sits first among the children and starts hidden; showCover and hideCover switch
 * it only while useCoverIv is true. The play icon starts visible. Each start hides the icon, mutes
 * the volume and notifies the listener; each pause shows the icon again and notifies the listener.
 */
package com.almetor.player.toro

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.almetor.player.VideoView2
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.utils.DensityUtils as DimensionUtils

class ToroVideoView(context: Context, attributeSet: AttributeSet)
    : VideoView2(context, attributeSet) {

    /**
     * Both callbacks run after the superclass start or pause call has returned.
     */
    interface PlayerEventListener {
        fun onStarted()
        fun onPaused()
    }

    var playerEventListener: PlayerEventListener? = null

    /**
     * No image is loaded here; the field is public so owners can set one.
     */
    val coverIv: ImageView = ImageView(context)

    // Play icon centered over the video, shown while paused
    private val playIv = ImageView(context)
    /**
     * When false, showCover and hideCover do nothing, so the cover keeps whatever visibility it
     * already has.
     */
    var useCoverIv = true

    init {
        coverIv.visibility = View.GONE
        // Index 0 makes the cover the first child, so any child added later, including the play
        // icon, draws over it.
        addView(coverIv, 0, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ))
        playIv.setImageResource(R.drawable.ic_video_play)
        // Visible before the first start call, and shown again by every pause.
        playIv.visibility = View.VISIBLE
        val lp = FrameLayout.LayoutParams(
                DimensionUtils.dpToPx(context, 40f),
                DimensionUtils.dpToPx(context, 40f)
        )
        lp.gravity = Gravity.CENTER
        addView(playIv, lp)
    }

    fun hideCover() {
        if (useCoverIv && coverIv.visibility != View.GONE) {
            coverIv.visibility = View.GONE
        }
    }

    fun showCover() {
        if (useCoverIv && coverIv.visibility != View.VISIBLE) {
            coverIv.visibility = View.VISIBLE
        }
    }

    override fun pause() {
        super.pause()
        if (playerEventListener != null) {
            playerEventListener!!.onPaused()
        }
        playIv.visibility = View.VISIBLE
    }

    override fun start() {
        super.start()
        if (playerEventListener != null) {
            playerEventListener!!.onStarted()
        }
        // Playback always starts muted
        setVolume(
                0f,
                0f
        )
        playIv.visibility = View.GONE
    }
}
