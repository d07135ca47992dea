/*
 * Reads its photo from the activity-scoped DeduplicateViewModel list with the header rows filtered
 * out, so position n is the n-th photo across all groups. setPosition can be called again to show
 * another photo in the same view. Ticking the box writes selected on the shared ImageInfo and
 * tells the activity through removeThumbnail.
 */
package com.talnovex.clean.module.deduplicate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R

/** One near-duplicate photo full size, with its check box; position counts photos only (no headers). */
class PreviewFragment : Fragment() {
    companion object {
        fun newInstance(position: Int) = PreviewFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    private val viewModel: DeduplicateViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_deduplicate_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setPosition(requireArguments().getInt("position"))
    }

    fun setPosition(position: Int) {
        // Before the view exists nothing is shown; onViewCreated then applies the argument
        // position.
        val view = view ?: return
        // A position out of range leaves the view as it was.
        val image = viewModel.getImageList().filter { it.path != "" }.getOrNull(position) ?: return
        val imageView = view.findViewById<ImageView>(R.id.preview_image)!!
        Glide.with(imageView).load(image.file).into(imageView)
        val check = view.findViewById<CheckBox>(R.id.preview_check)!!
        // The listener is removed before isChecked is set, so showing a photo is not taken as a
        // user change.
        check.setOnCheckedChangeListener(null)
        check.isChecked = image.selected
        check.setOnCheckedChangeListener { _, isChecked ->
            image.selected = isChecked
            (activity as? DeduplicateActivity)?.removeThumbnail(image)
        }
    }
}
