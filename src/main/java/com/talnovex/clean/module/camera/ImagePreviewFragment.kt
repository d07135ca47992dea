/*
 * Shows one image file whose path comes in the fragment arguments. When the confirm button is
 * pressed, it hands that path back to the hosting activity and closes it. The path is read in
 * onCreate, so onCreateView and the click handler both rely on it being set first. The result uses
 * code 100 and wraps the single path in a list under "image_path_list".
 */
package com.talnovex.clean.module.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment

import java.io.File

import com.talnovex.clean.databinding.FragmentImageBinding2 as FragmentImageBinding

/**
 * 图片预览
 */
class ImagePreviewFragment : BaseFragment() {

    companion object

    /**
     * Filled from the "image_path" argument in onCreate and stays null when the fragment has no
     * arguments.
     */
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imagePath = it.getString("image_path")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = DataBindingUtil.inflate<FragmentImageBinding>(
            inflater,
            R.layout.fragment_image,
            container,
            false
        )

        // The path goes through File and Uri.fromFile, so it has to be a local filesystem path,
        // not a content Uri.
        binding.previewImage.setImageURI(Uri.fromFile(File(imagePath!!)))
        binding.confirmButton.setOnClickListener {
            returnImageResult(it)
        }
        return binding.root
    }

    private fun returnImageResult(view: View) {
        val intent = Intent().apply {
            putStringArrayListExtra("image_path_list", arrayListOf(imagePath))
        }

        requireActivity().setResult(100, intent)
        requireActivity().finish()
    }
}
