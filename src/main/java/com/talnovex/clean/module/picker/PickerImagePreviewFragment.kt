/*
 * Shows a full-screen, swipeable preview of picker images, with a strip of thumbnails for the
 * current selection, and lets the user select, deselect and confirm images. It shares
 * PickerViewModel with its activity and reads its lists (imageList, selectList) and its count
 * (selectNum). The arguments choose whether the pager pages through every image or only the
 * selected ones, and whether leaving means navigating up or finishing the activity. Checkbox
 * clicks change the selection and refresh the thumbnails. Page changes update the title, the
 * checkbox and the thumbnail scroll, and thumbnail clicks move the pager. Finish returns the
 * selected paths to the activity.
 */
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
import com.talnovex.clean.module.picker.PickerImagePreviewAdapter as ImagePreviewAdapter
import com.talnovex.clean.module.picker.PickerSelectPreviewAdapter as PreferenceItem
import com.talnovex.clean.module.picker.bean.MediaFile as ImageItem
import com.talnovex.clean.module.picker.mv.PickerViewModel
import com.talnovex.clean.databinding.FragmentPickerImagePreviewBinding

class PickerImagePreviewFragment : BaseFragment(), PreferenceItem.OnRecycleViewItemClickListener {
    private lateinit var binding: FragmentPickerImagePreviewBinding
    /**
     * Scoped to the activity, so selections made here are seen by the other fragments that use the
     * same PickerViewModel.
     */
    private val viewModel by activityViewModels<PickerViewModel>()
    private val navController by lazy { Navigation.findNavController(requireActivity(), R.id.pickerContainer) }
    /**
     * When true, pager positions are indexes into selectList rather than imageList, and several
     * methods below branch on it.
     */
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
        // Thumbnail clicks come back through onRecycleViewItemClick, which moves the pager.
        thumbnailAdapter.recycleViewItemClickListener = this
        arguments?.apply {
            val position = getInt("start_pos", 0)
            // Posted rather than applied directly; the previewStartPos observer registered in
            // observeData moves the pager without animation once the value arrives.
            viewModel.previewStartPos.postValue(position)
            onlyPreviewSelected = getBoolean("only_preview_selected")
            fromImagePreviewActivity = getBoolean("from_image_preview_activity")
        }
        // Must run after the arguments are read, because observeData chooses the pager's data
        // source from onlyPreviewSelected.
        observeData()
        // When fromImagePreviewActivity is set, loadMedia is not called, so the pager shows
        // whatever the shared view model already holds.
        if (!fromImagePreviewActivity) {
            viewModel.loadMedia()
        }
        setupListeners()
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupListeners() {

        binding.back.setOnClickListener {
            if (!fromImagePreviewActivity) {
                navController.navigateUp()
            } else {
                requireActivity().finish()
            }
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updatePageIndicator(position)
            }
        })
        binding.checkbox.setOnClickListener {
            // imgMediaFile resolves the page index against the list the pager is showing, chosen
            // by onlyPreviewSelected.
            val currentItem = binding.viewPager.currentItem
            val mediaFile = viewModel.imgMediaFile(currentItem, onlyPreviewSelected)
            if (mediaFile?.selected == true) {
                deselectItem(mediaFile, currentItem)
            } else {
                selectItem(mediaFile, it)
            }
            thumbnailAdapter.submitList(viewModel.selectList.value)
            // The selection list is changed in place by selectItem and deselectItem, so the
            // thumbnails get a full refresh after it is resubmitted.
            thumbnailAdapter.notifyDataSetChanged()
            scrollThumbnailTo(currentItem)
        }
        binding.finishBtn.setOnClickListener {
            val resultIntent = Intent().apply {
                putStringArrayListExtra("image_path_list", viewModel.selectList(onlyPreviewSelected))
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

    /**
     * Undoes a selection in the view model and on the item. It lowers the count by one and removes
     * the item from selectList. In selected-only mode the current page disappears, so the checkbox
     * is set back to checked, because the page that takes its place is also selected.
     */
    private fun deselectItem(mediaFile: ImageItem, currentPos: Int) {
        binding.checkbox.setBackgroundResource(R.drawable.ic_checkbox_u)
        viewModel.cancelSelect(mediaFile.selectNum)
        mediaFile.selected = false
        // The new count is taken before updateSelectNum so that it can be tested below; for
        // example, 3 selected becomes 2.
        val selectedCount = viewModel.selectNum.value!!.minus(1)
        viewModel.updateSelectNum(selectedCount)
        viewModel.selectList.value?.remove(mediaFile)
        if (onlyPreviewSelected) {
            previewAdapter.notifyItemRemoved(currentPos)
            binding.checkbox.setBackgroundResource(R.drawable.ic_checkbox_s)

            // With nothing left to preview, the fragment leaves. It returns the empty path list
            // with 101, or it navigates up.
            if (selectedCount == 0) {
                if (fromImagePreviewActivity) {
                    val resultIntent = Intent().apply {
                        putStringArrayListExtra("image_path_list", viewModel.selectList(onlyPreviewSelected))
                    }
                    requireActivity().setResult(101, resultIntent)
                    requireActivity().finish()
                }else{
                    navController.navigateUp()
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeData() {
        viewModel.apply {
            // The pager's source is bound only once per view, and the adapter is reassigned on
            // each emission.
            if (!onlyPreviewSelected) {
                imageList.observe(viewLifecycleOwner){
                    previewAdapter.submitList(it)
                    binding.viewPager.adapter = previewAdapter
                }
            } else {
                selectList.observe(viewLifecycleOwner){
                    previewAdapter.submitList(it)
                    binding.viewPager.adapter = previewAdapter
                }
            }
            previewStartPos.observe(viewLifecycleOwner){
                binding.viewPager.setCurrentItem(it, false)
            }
            // This second selectList observer drives the thumbnail strip. It hides the strip when
            // the list is empty, and the selectNum observer shows it again once the count is above
            // zero.
            selectList.observe(viewLifecycleOwner) { selectedMediaList ->
                thumbnailAdapter.submitList(selectedMediaList)
                binding.recycleView.adapter = thumbnailAdapter
                if (selectedMediaList.isEmpty()) {
                    binding.recycleView.visibility = View.GONE
                }
            }
            // The button label is the base text followed by count/max, so 2 selected with a max of
            // 9 appends "2/9". At zero the button is disabled. In selected-only mode the title's
            // total is the count, because the pager pages through the selection.
            selectNum.observe(viewLifecycleOwner){ selectedCount ->
                var tips = "完成"
                if (selectedCount > 0) {
                    binding.finishBtn.isEnabled = true
                    binding.recycleView.visibility = View.VISIBLE
                    tips += "$selectedCount/${viewModel.maxSelectImgNum}"
                } else {
                    binding.finishBtn.isEnabled = false
                    binding.recycleView.visibility = View.GONE
                }
                binding.finishBtn.text = tips
                if (onlyPreviewSelected) {
                    binding.title.text = "${binding.viewPager.currentItem + 1}/$selectedCount"
                }
            }
        }

    }

    /**
     * Selects only while the count is below maxSelectImgNum. The item's selectNum becomes count+1,
     * so a count of 2 gives the item number 3 and raises the count to 3. Otherwise a toast shows
     * max_select_tip formatted with the limit.
     */
    private fun selectItem(mediaFile: ImageItem?, view: View) {
        if (viewModel.selectNum.value!! < viewModel.maxSelectImgNum) {
            mediaFile?.selected = true
            val tmp = viewModel.selectNum.value!!
            mediaFile?.selectNum = tmp +1
            viewModel.updateSelectNum(tmp +1)
            binding.checkbox.setBackgroundResource(R.drawable.ic_checkbox_s)
            if (mediaFile != null) {
                viewModel.selectList.value?.add(mediaFile)
            }
        } else {
            val tip =
                String.format(
                    view.context.getString(R.string.max_select_tip),
                    viewModel.maxSelectImgNum
                )
            android.widget.Toast.makeText(view.context, tip, android.widget.Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun updatePageIndicator(position: Int) {
        binding.title.text = "${position + 1}/${previewAdapter.itemCount}"
        var drawableResId = R.drawable.ic_checkbox_s
        // In selected-only mode every page is a selected item, so the checkbox stays checked.
        if (!onlyPreviewSelected && !viewModel.imgIsSelect(position)) {
            drawableResId = R.drawable.ic_checkbox_u
        }
        binding.checkbox.setBackgroundResource(drawableResId)
        scrollThumbnailTo(position)
    }

    /**
     * In selected-only mode the pager and thumbnail indexes match. Otherwise the image's path is
     * looked up in the thumbnail adapter. A null or -1 result means the image is not in the strip,
     * and nothing scrolls.
     */
    private fun scrollThumbnailTo(position: Int) {
        var index: Int? = position
        if (!onlyPreviewSelected) {
            val mediaFile = viewModel.imageList.value?.get(position)
            index = mediaFile?.let { thumbnailAdapter.position(it.path) }
        }
        if (index != null && index > -1) binding.recycleView.smoothScrollToPosition(index)
    }


    /**
     * This is the reverse of scrollThumbnailTo: a thumbnail is mapped back to its imageList
     * position unless the pager already shows the selection.
     */
    override fun onRecycleViewItemClick(mediaFile: ImageItem, position: Int) {
        if (!onlyPreviewSelected) {
            val index = viewModel.positionOnImgList(mediaFile)
            binding.viewPager.setCurrentItem(index)
        } else {
            binding.viewPager.setCurrentItem(position)
        }
    }
}
