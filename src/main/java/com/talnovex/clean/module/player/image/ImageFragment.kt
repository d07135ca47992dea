/*
 * Shows one local image page. The path from the arguments becomes the ImageView's transition name,
 * and Glide loads the image as a file URI. Only a page built with transition set to true starts
 * the activity's postponed enter transition. The menu is then set up and the pager is told the
 * view is ready.
 */
package com.talnovex.clean.module.player.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.player.BasePlayerFragment

/** One local image of LocalMediaPlayerActivity: pinch to zoom, its transition name is the path. */
class ImageFragment : BasePlayerFragment() {

    companion object {
        fun newInstance(fileBean: LocalFileBean, transition: Boolean, showMenu: Boolean): ImageFragment =
            ImageFragment().apply { arguments = arguments(fileBean, transition, showMenu) }
    }

    private var imageView: ImageView? = null

    fun getTransitionImageView(): ImageView? = imageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_local_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val path = getFileBean()!!.path
        imageView = view.findViewById<ImageView>(R.id.image)!!.apply { transitionName = path }
        Glide.with(this).load("file://$path").into(imageView!!)
        if (requireArguments().getBoolean("transition")) {
            activity?.startPostponedEnterTransition()
        }
        // 1 is the file type this page hands on to the backup queue.
        initMenu(view, 1)
        mediaFragmentListener?.onInit()
    }
}
