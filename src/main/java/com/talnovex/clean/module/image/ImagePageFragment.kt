package com.talnovex.clean.module.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.player.BasePlayerFragment

/**
 * One image of a post: the thumbnail first, the full image over it. Its transition name is the
 * thumbnail URL, the name the list gave the tapped image; the opening page lets the postponed
 * enter transition run.
 */
class ImagePageFragment : BasePlayerFragment() {

    companion object {
        fun newInstance(fullUrl: String?, thumbUrl: String?, index: Int, startPosition: Int): ImagePageFragment =
            ImagePageFragment().apply {
                arguments = Bundle().apply {
                    putString("full_url", fullUrl)
                    putString("thumb_url", thumbUrl)
                    putInt("index", index)
                    putInt("start_position", startPosition)
                }
            }
    }

    private lateinit var imageView: ImageView

    fun getImageView(): View = imageView

    /** The full image's URL. */
    fun getFullUrl(): String? = arguments?.getString("full_url")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_image_page, container, false)
        imageView = view.findViewById<ImageView>(R.id.image)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val thumb = args.getString("thumb_url")
        imageView.transitionName = thumb
        val thumbRequest: RequestBuilder<Drawable> = Glide.with(this).load(thumb)
        Glide.with(this).load(getFullUrl()).thumbnail(thumbRequest).into(imageView)
        if (args.getInt("index") == args.getInt("start_position")) {
            activity?.startPostponedEnterTransition()
        }
    }
}
