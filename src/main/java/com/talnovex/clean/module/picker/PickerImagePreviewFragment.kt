package com.talnovex.clean.module.picker

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment
import adapter.ImagePreviewAdapter
import adapter.PreferenceItem
import entity.ImageItem
import viewmodel.PickerViewModel
import databinding.FragmentPickerImagePreviewBinding

/**
 * Previews either the whole media list or only the selected items, chosen by the
 * "only_preview_selected" argument; the pager and thumbnail strip are kept in step through the
 * shared activity-scoped view model.
 */
class PickerImagePreviewFragment : BaseFragment(), PreferenceItem.OnThumbnailClickListener {
    private lateinit var binding: FragmentPickerImagePreviewBinding
    private val viewModel by activityViewModels<PickerViewModel>()
    private val navController by lazy { Navigation.findNavController(requireActivity(), R.id.pickerContainer) }
    private var onlyPreviewSelected = false
    private var fromImagePreviewActivity = false
    private val previewAdapter = ImagePreviewAdapter()
    private val thumbnailAdapter = PreferenceItem()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<FragmentPickerImagePreviewBinding>(
                inflater,
                R.layout.fragment_picker_image_preview,
                container,
                false
        ).apply {
            viewModel = this@PickerImagePreviewFragment.viewModel
            lifecycleOwner = viewLifecycleOwner
        }
        thumbnailAdapter.setOnThumbnailClickListener(this)
        arguments?.apply {
            val position = getInt("start_pos", 0)
            viewModel.startPosition.j(position)
            onlyPreviewSelected = getBoolean("only_preview_selected")
            fromImagePreviewActivity = getBoolean("from_image_preview_activity")
        }
        observeData()
        // When opened from the image preview activity the view model already holds the media, so
        // loading again is skipped.
        if (!fromImagePreviewActivity) {
            viewModel.loadMedia()
        }
        setupListeners()
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupListeners() {

        binding.backIcon.setOnClickListener {
            if (!fromImagePreviewActivity) {
                navController.q()
            } else {
                requireActivity().finish()
            }
        }
        binding.previewPager.g(object : ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            override fun c(position: Int) {
                super.c(position)
                updatePageIndicator(position)
            }
        })
        binding.pickCheckbox.setOnClickListener {
            val currentItem = binding.previewPager.currentItem
            val mediaFile = viewModel.getMediaFile(currentItem, onlyPreviewSelected)
            if (mediaFile?.isSelected == true) {
                deselectItem(mediaFile, currentItem)
            } else {
                selectItem(mediaFile, it)
            }
            thumbnailAdapter.setData(viewModel.selectedList.value)
            thumbnailAdapter.notifyDataSetChanged()
            scrollThumbnailTo(currentItem)
        }
        binding.doneBtn.setOnClickListener {
            val resultIntent = Intent().apply {
                putStringArrayListExtra("image_path_list", viewModel.getPathList(onlyPreviewSelected))
            }
            // 100 for the picker, 101 when opened from the image preview activity
            if (!fromImagePreviewActivity) {
                requireActivity().setResult(100, resultIntent)
            } else {
                requireActivity().setResult(101, resultIntent)
            }
            requireActivity().finish()
        }
    }

    private fun deselectItem(mediaFile: ImageItem, currentPos: Int) {
        binding.pickCheckbox.setBackgroundResource(R.drawable.ic_checkbox_u)
        viewModel.removeSelected(mediaFile.id)
        mediaFile.isSelected = false
        // Assumes selectNum has a value; a null count throws here.
        val selectedCount = viewModel.selectNum.value!!.minus(1)
        viewModel.updateSelectNum(selectedCount)
        viewModel.selectedList.value?.remove(mediaFile)
        // In selected-only mode the deselected item is dropped from the pager, so the checkbox is
        // reset to checked for whatever page slides into its place.
        if (onlyPreviewSelected) {
            previewAdapter.x(currentPos)
            binding.pickCheckbox.setBackgroundResource(R.drawable.ic_checkbox_s)

            // With nothing left to preview, the screen closes: result 101 with an empty path list
            // when hosted by the image preview activity, otherwise back navigation.
            if (selectedCount == 0) {
                if (fromImagePreviewActivity) {
                    val resultIntent = Intent().apply {
                        putStringArrayListExtra("image_path_list", viewModel.getPathList(onlyPreviewSelected))
                    }
                    requireActivity().setResult(101, resultIntent)
                    requireActivity().finish()
                }else{
                    navController.q()
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeData() {
        viewModel.apply {
            // Only one of the two lists feeds the pager; selectedList is also observed below for
            // the thumbnail strip.
            if (!onlyPreviewSelected) {
                mediaList.observe(viewLifecycleOwner){
                    previewAdapter.setData(it)
                    binding.previewPager.adapter = previewAdapter
                }
            } else {
                selectedList.observe(viewLifecycleOwner){
                    previewAdapter.setData(it)
                    binding.previewPager.adapter = previewAdapter
                }
            }
            startPosition.observe(viewLifecycleOwner){
                binding.previewPager.j(it, false)
            }
            // The strip is hidden when the list is empty but never shown again here; selectNum's
            // observer shows it once the count is above zero.
            selectedList.observe(viewLifecycleOwner) { selectedMediaList ->
                thumbnailAdapter.setData(selectedMediaList)
                binding.rvPickThumbnail.adapter = thumbnailAdapter
                if (selectedMediaList.isEmpty()) {
                    binding.rvPickThumbnail.visibility = View.GONE
                }
            }
            selectNum.observe(viewLifecycleOwner){ selectedCount ->
                var tips = "完成"
                if (selectedCount > 0) {
                    binding.doneBtn.isEnabled = true
                    binding.rvPickThumbnail.visibility = View.VISIBLE
                    // With 2 of 9 chosen the button reads the done label followed by "2/9".
                    tips += "$selectedCount/${viewModel.maxSelectNum}"
                } else {
                    binding.doneBtn.isEnabled = false
                    binding.rvPickThumbnail.visibility = View.GONE
                }
                binding.doneBtn.text = tips
                if (onlyPreviewSelected) {
                    // Page indicator in selected-only mode uses the selected count, since the
                    // pager then holds only selected items.
                    binding.toolbarTitle.text = "${binding.previewPager.currentItem + 1}/$selectedCount"
                }
            }
        }

    }

    private fun selectItem(mediaFile: ImageItem?, view: View) {
        // At the limit nothing is selected and a toast shows the maximum.
        if (viewModel.selectNum.value!! < viewModel.maxSelectNum) {
            mediaFile?.isSelected = true
            val tmp = viewModel.selectNum.value!!
            // selectIndex is 1-based: the first pick gets 1.
            mediaFile?.selectIndex = tmp +1
            viewModel.updateSelectNum(tmp +1)
            binding.pickCheckbox.setBackgroundResource(R.drawable.ic_checkbox_s)
            if (mediaFile != null) {
                // The list is mutated in place, so its observers are not triggered; the checkbox
                // handler pushes the new list to the thumbnail adapter itself.
                viewModel.selectedList.value?.add(mediaFile)
            }
        } else {
            val tip =
                String.format(
                    view.context.getString(R.string.max_select_tip),
                    viewModel.maxSelectNum
                )
            android.widget.Toast.makeText(view.context, tip, android.widget.Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun updatePageIndicator(position: Int) {
        binding.toolbarTitle.text = "${position + 1}/${previewAdapter.itemCount}"
        var drawableResId = R.drawable.ic_checkbox_s
        // In selected-only mode every page is by definition selected, so the checkbox is always
        // checked.
        if (!onlyPreviewSelected && !viewModel.isSelected(position)) {
            drawableResId = R.drawable.ic_checkbox_u
        }
        binding.pickCheckbox.setBackgroundResource(drawableResId)
        scrollThumbnailTo(position)
    }

    /**
     * In full-list mode the pager position differs from the thumbnail index, so the item is looked
     * up by path; a -1 or null result leaves the strip unscrolled.
     */
    private fun scrollThumbnailTo(position: Int) {
        var index: Int? = position
        if (!onlyPreviewSelected) {
            val mediaFile = viewModel.mediaList.value?.get(position)
            index = mediaFile?.let { thumbnailAdapter.indexOfPath(it.path) }
        }
        if (index != null && index > -1) binding.rvPickThumbnail.s1(index)
    }


    override fun onThumbnailClick(mediaFile: ImageItem, position: Int) {
        // Thumbnail position maps to the pager directly only when the pager shows the selected
        // list; otherwise the item's index in the full media list is used.
        if (!onlyPreviewSelected) {
            val index = viewModel.indexOf(mediaFile)
            binding.previewPager.setCurrentItem(index)
        } else {
            binding.previewPager.setCurrentItem(position)
        }
    }
}
