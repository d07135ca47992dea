/*
 * Full-size preview page that reads photos from the activity-scoped VagueImageViewModel, so every
 * page shares one list with the activity.
 */
package com.talnovex.clean.module.vague

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R

/** One blurry photo full size. */
class ImagePreviewFragment : Fragment() {
    companion object {
        /**
         * The position lives in the arguments, so it survives the fragment being recreated.
         */
        fun newInstance(position: Int) = ImagePreviewFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    private val viewModel: VagueImageViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vague_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Instances must come from newInstance; requireArguments throws when no arguments were
        // set.
        showImage(requireArguments().getInt("position"))
    }

    fun showImage(position: Int) {
        val imageView = view?.findViewById<ImageView>(R.id.preview_image) ?: return
        // position counts only entries whose path is not empty; a missing view or an out-of-range
        // position shows nothing.
        val image = viewModel.imageList.filter { it.path != "" }.getOrNull(position) ?: return
        Glide.with(imageView).load(image.file).into(imageView)
    }
}
