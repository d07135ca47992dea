/*
 * The screen is wired in onCreateView through data binding. The adapter's checkbox and item
 * listeners route to toggle and open, and observers on the activity-scoped PickerViewModel refill
 * the grid and set the button states. selectNum holds the pick count and alone drives the buttons;
 * each MediaFile keeps its own selected flag and order number. Both previews are reached through
 * the navigation graph in pickerContainer, and the paths go back to the activity's caller.
 */
package com.talnovex.clean.module.picker

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.databinding.FragmentPickerBinding
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.picker.bean.MediaFile
import com.talnovex.clean.module.picker.mv.PickerViewModel
import java.lang.ref.WeakReference

/**
 * The picker's grid: the device's images (and videos unless image-only), newest first. The
 * checkbox selects an image, numbered in picking order, up to the maximum; an image opens the
 * preview at its place, "preview" opens the selected ones, a video opens the video preview.
 * Done answers 100 with the selected paths.
 */
class PickerFragment : BaseFragment() {
    private lateinit var binding: FragmentPickerBinding
    /**
     * Activity scope shares this view model, and so the selection, with the other fragments of the
     * activity.
     */
    private val viewModel by activityViewModels<PickerViewModel>()
    private val adapter = PickerAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPickerBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        binding.recycleView.adapter = adapter
        adapter.checkboxClickListener = object : PickerAdapter.OnCheckboxClickListener {
            override fun onCheckboxClick(mediaFile: MediaFile, textView: TextView) = toggle(mediaFile)
        }
        adapter.itemClickListener = object : PickerAdapter.OnItemClickListener {
            override fun onItemClick(mediaFile: MediaFile, position: Int) = open(mediaFile)
        }
        viewModel.allMediaFileList.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list)
            list.forEachIndexed { pos, file ->
                if (file.type == MediaFile.VIDEO && file.duration.isEmpty()) {
                    // Each video with no duration yet is passed on with its position and a weak
                    // reference to the adapter. The weak reference does not keep the adapter alive
                    // once the view is gone.
                    viewModel.initDuration(pos, file, WeakReference(adapter))
                }
            }
        }
        viewModel.selectNum.observe(viewLifecycleOwner) { count ->
            binding.finishBtn.isEnabled = count > 0
            binding.preview.isEnabled = count > 0
            // For example, 3 picks with a maximum of 9 shows 完成3/9.
            binding.finishBtn.text = if (count > 0) "完成$count/${viewModel.maxSelectImgNum}" else "完成"
        }
        binding.back.setOnClickListener { requireActivity().finish() }
        binding.preview.setOnClickListener {
            // Runs before navigating; the preview then opens at 0 with only_preview_selected set.
            viewModel.initSelectList()
            navigate(bundleOf("start_pos" to 0, "only_preview_selected" to true))
        }
        binding.finishBtn.setOnClickListener {
            val result = Intent().putStringArrayListExtra("image_path_list", viewModel.selectList(false))
            // Result code 100 carries the paths under image_path_list.
            requireActivity().setResult(100, result)
            requireActivity().finish()
        }
        viewModel.loadMedia()
        return binding.root
    }

    private fun toggle(mediaFile: MediaFile) {
        val count = viewModel.selectNum.value ?: 0
        // Unpicking hands the file's old order number to cancelSelect and lowers the count by one.
        if (mediaFile.selected) {
            viewModel.cancelSelect(mediaFile.selectNum)
            mediaFile.selected = false
            mediaFile.selectNum = 0
            viewModel.selectNum.value = count - 1
        } else if (count < viewModel.maxSelectImgNum) {
            mediaFile.selected = true
            // A new pick is numbered after the current ones: with 2 picked, it becomes 3.
            mediaFile.selectNum = count + 1
            viewModel.selectNum.value = count + 1
        } else {
            val tip = String.format(getString(R.string.max_select_tip), viewModel.maxSelectImgNum)
            Toast.makeText(requireContext(), tip, Toast.LENGTH_SHORT).show()
            return
        }
        // A full redraw, so every tile's checkbox and number follow the files' state.
        adapter.notifyDataSetChanged()
    }

    private fun open(mediaFile: MediaFile) {
        if (mediaFile.type == MediaFile.VIDEO) {
            // The video preview answers 201 with the path when left.
            Navigation.findNavController(requireActivity(), R.id.pickerContainer)
                .navigate(R.id.action_pickerFragment_to_videoPreviewFragment, bundleOf("video_path" to mediaFile.path))
        } else {
            // Images open the whole-list preview at the index that positionOnImgList gives, not
            // only the selection.
            navigate(bundleOf("start_pos" to viewModel.positionOnImgList(mediaFile), "only_preview_selected" to false))
        }
    }

    private fun navigate(args: Bundle) {
        Navigation.findNavController(requireActivity(), R.id.pickerContainer)
            .navigate(R.id.action_pickerFragment_to_pickerImagePreviewFragment, args)
    }
}
