/*
 * Composes a post as a video, an image grid, text only or a share, with text capped at 140
 * characters. onCreate binds the layout, registers a single result launcher, restores a saved
 * draft or reads the start extras, and then watches the view model's ui state. The picker, image
 * preview and video screens all report back through that launcher, and the result code decides how
 * imageItems, videoPath and uploadType change. imageItems backs both the grid adapter and the drag
 * callback, and each builder here ends it with an add-button entry of type 2 while it holds fewer
 * than 9 entries. publish stores a draft in preferences tagged with the signed-in user id;
 * submitPost hands the current content to the view model, whose result closes the screen.
 */
package com.talnovex.clean.module.upload

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as UploadBaseActivity
import com.talnovex.clean.module.base.BaseViewModel
import com.talnovex.clean.module.picker.ImagePreviewActivity
import com.talnovex.clean.module.upload.mv.UploadViewModel
import com.talnovex.clean.databinding.ActivityUploadBinding as UploadBinding
import com.talnovex.clean.module.upload.event.RefreshEvent
import com.talnovex.clean.module.upload.event.UploadFinishEvent
import com.talnovex.clean.module.picker.bean.MediaFile as ImageItem
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.module.base.SpaceItemDecoration as GridSpacingDecoration
import com.talnovex.clean.utils.DensityUtils as DensityUtil
import com.talnovex.clean.utils.KeyboardUtils as InputMethodHelper
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.PreferenceDelegate
import java.util.Locale

class UploadActivity : UploadBaseActivity(),
    ImageGridAdapter.ImageSelectListener {
    private var imagePickerDialog: ImagePickerDialog? = null
    private var exitDialog: ExitConfirmDialog? = null
    private lateinit var binding: UploadBinding
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    // 0 = video, 1 = images, 2 = text, 3 = share
    private var uploadType = 2
    /**
     * A non-null path means a video is attached; onBackPressed counts it as unsaved content.
     */
    private var videoPath: String? = null

    /**
     * Preference-backed draft storage: JSON of an UploadHistory for non-text drafts, JSON for text
     * drafts, and the user id that wrote them.
     */
    private var uploadVideoKey by PreferenceDelegate("upload_media_key", "")
    private var uploadTextKey by PreferenceDelegate("upload_text_key", "")
    private var uploadUpId by PreferenceDelegate("upload_for_up_id", -1)

    private val viewModel: UploadViewModel by viewModels()

    /**
     * The same list is given to the adapter through submitItems and to ImageTouchCallback, so each
     * change here is followed by submitItems or a notify call.
     */
    private val imageItems = ArrayList<ImageItem>(16)
    private val imageAdapter = ImageGridAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log(TAG, "onCreate")
        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload)
        // The !! throws if no insets controller is available for the root view.
        ViewCompat.getWindowInsetsController(binding.root)!!.apply {
            isAppearanceLightStatusBars = true
        }
        binding.lifecycleOwner = this
        // Exposes this activity to the layout's binding expressions.
        binding.listener = this
        // registerForActivityResult must run before the activity is started, which registering
        // during onCreate satisfies.
        registerActivityLauncher()
        restoreDraft()
        observeUiState()
    }

    private fun restoreDraft() {
        val localUpId by PreferenceDelegate("sns_user_id", -1)
        // A draft saved by another user is discarded
        if(localUpId != uploadUpId){
            uploadVideoKey = ""
            uploadTextKey = ""
            uploadUpId = -1
        }
        // A missing extra counts as 100, the media mode; values other than 100, 101 and 102 match
        // no branch and keep uploadType 2 with the media layout visible.
        when(intent.getIntExtra("start_upload_type",100)){
            100 ->{
                // A key that is present but empty gives a grid holding only the add button. The
                // key is removed afterwards, so a draft is restored once.
                if(PreferenceDelegate.contains("upload_media_key")){
                    if (uploadVideoKey.isNotEmpty()) {
                        // A draft of type 0 brings back the video; any other type rebuilds the
                        // image grid from its paths.
                        Gson().fromJson(uploadVideoKey, UploadHistory::class.java).let {
                            binding.publishEdit.setText(it.text)
                            uploadType = it.type
                            if(it.type == 0){
                                videoPath = it.videoPath
                                showVideoPreview(it.videoPath!!)
                            }else{
                                showImageGrid(it.images)
                            }
                        }
                    }else{
                        showImageGrid(null)
                    }
                    PreferenceDelegate.remove("upload_media_key")
                }else{
                    // Without a draft, a video_path extra wins; otherwise image_path_list is
                    // shown, and a null list still yields the add button.
                    intent.getStringExtra("video_path").also {
                        videoPath = it
                    }?.let {
                        showVideoPreview(videoPath!!)
                        uploadType = 0
                    } ?: run {
                        val images = intent.getStringArrayListExtra("image_path_list")
                        showImageGrid(images)
                        uploadType = 1
                    }
                }
                return
            }
            101 ->{
                uploadType = 2
                // Text-only posts hide the whole media area.
                binding.mediaLayout.visibility = View.GONE
                if(PreferenceDelegate.contains("upload_text_key")){
                    if (uploadTextKey.isNotEmpty()) {
                        Gson().fromJson(uploadTextKey, UploadHistory::class.java).let {
                            binding.publishEdit.setText(it.text)
                        }
                    }
                    PreferenceDelegate.remove("upload_text_key")
                }
                return
            }
            102 ->{
                uploadType = 3
                binding.mediaLayout.visibility = View.GONE
                // A share also hides media and relabels the publish button.
                binding.publishBtn.text = "转发"
                return
            }
        }
    }

    /**
     * Appends to imageItems without clearing it, storing each entry's index as the fourth
     * constructor argument.
     */
    private fun showImageGrid(imageArrayList: ArrayList<String>?){
        imageArrayList?.let {
            it.forEachIndexed { index, s ->
                imageItems.add(ImageItem(s, 0, false,index))
            }
        }
        // Trailing add button (type 2) while fewer than 9 items
        if (imageItems.size < 9) {
            // Example: 3 paths give items 0 to 2, then the add button at position 3, for 4 items.
            val addItemPosition = imageItems.size
            imageItems.add(ImageItem("", 2, false,addItemPosition))
        }
        val gridLayoutManager = GridLayoutManager(this, 3)
        binding.imageRecycler.visibility = View.VISIBLE
        binding.videoLayout.visibility = View.GONE
        binding.imageRecycler.layoutManager = gridLayoutManager
        binding.imageRecycler.addItemDecoration(
            GridSpacingDecoration(
                DensityUtil.dpToPx(
                    this@UploadActivity, 5.0f
                )
            )
        )
        binding.imageRecycler.adapter = imageAdapter
        imageAdapter.setSelectListener(this)
        val itemTouchHelper = ItemTouchHelper(ImageTouchCallback(imageItems, imageAdapter))
        itemTouchHelper.attachToRecyclerView(binding.imageRecycler)
        imageAdapter.submitItems(imageItems)
    }

    private fun showVideoPreview(videoPath: String){
        binding.imageRecycler.visibility = View.GONE
        binding.videoLayout.visibility = View.VISIBLE
        Glide.with(binding.videoCover)
            .load(videoPath)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
            .centerCrop()
            .into(binding.videoCover)
    }

    private fun observeUiState() {
        viewModel.uiState.observe(this) {
            handleUiState(it)
        }
    }

    private fun handleUiState(it: BaseViewModel.UiState<*>) {
        // State 0 disables publishing so the post cannot be sent twice while it is pending; an
        // error re-enables it.
        if (it.state == 0) {
            binding.publishBtn.isEnabled = false
        }
        if (it.error != null) {
            Toast.makeText(
                this@UploadActivity, it.error, Toast.LENGTH_SHORT
            ).show()
            binding.publishBtn.isEnabled = true
        }
        // Any non-null result posts RefreshEvent(4), finishes, then posts UploadFinishEvent.
        it.result?.let {
            EventBus.getDefault().post(RefreshEvent(4))
            finish()
            EventBus.getDefault().post(UploadFinishEvent())
        }
    }

    private fun registerActivityLauncher() {
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val requestCode = result.resultCode
            Logger.log(TAG, "activityResult $requestCode")
            // The switch is on the result code: 100 appends picked images, 101 replaces the grid,
            // 201 attaches a video, 602 removes it.
            when (requestCode) {
                100 -> {
                    addPickedImages(result)
                    uploadType = 1
                }
                101 -> loadPickedImages(result)
                201 -> {
                    videoPath = result.data?.getStringExtra(
                        "video_path"
                    )
                    videoPath?.let {
                        showVideoPreview(videoPath!!)
                        uploadType = 0
                    }
                }
                // Video removed: fall back to the image grid
                602 ->{
                    binding.videoLayout.visibility = View.GONE
                    binding.imageRecycler.visibility = View.VISIBLE
                    // The grid is built only if no adapter is attached yet, for example when the
                    // screen started with a video.
                    binding.imageRecycler.adapter ?: run {
                        showImageGrid(null)
                    }
                    videoPath = null
                    uploadType = 1
                }
            }
        }
    }

    /**
     * Expects the add button as the last entry; the !! throws if the result carries no data or no
     * image list.
     */
    private fun addPickedImages(result: ActivityResult) {
        val arrayList = result.data?.getStringArrayListExtra("image_path_list")
        val size = arrayList!!.size
        if (size > 0) {
            // Drop the add button, append the new images, then re-add it
            imageItems.removeLast()
            val itemCount = imageItems.size
            for (i in arrayList.indices) {
                val imagePath = arrayList[i]
                imageItems.add(ImageItem(imagePath, 0, false,itemCount+i))
            }
            if (imageItems.size < 9) {
                imageItems.add(ImageItem("", 2, false,imageItems.size))
            }
            imageAdapter.submitItems(imageItems)
            // The range starts at the first new image and covers the new images plus the
            // add-button slot, 4 items in the example above.
            imageAdapter.notifyItemRangeChanged(itemCount, size + 1)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadPickedImages(result: ActivityResult) {
        val arrayList = result.data?.getStringArrayListExtra("image_path_list")
        Logger.log(TAG, "ArrayList: ${arrayList?.size}")
        imageItems.clear()
        arrayList?.forEachIndexed { index, s ->
            imageItems.add(ImageItem(s, 0, false,index))
        }
        if (imageItems.size < 9) {
            imageItems.add(ImageItem("", 2, false,imageItems.size))
        }
        imageAdapter.submitItems(imageItems)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Type 0 is a tap on an image and type 2 a tap on the add button; position is the index within
     * the full list.
     */
    override fun onImageAction(position: Int, type: Int) {
        when (type) {
            0 -> {
                val intent = Intent(this, ImagePreviewActivity::class.java)
                // Only real images (type 0) are sent; because the add button sits last, position
                // still lines up with this list.
                val urlArrayList = ArrayList<String>(16)
                for (item in imageItems) {
                    if (item.type == 0) {
                        urlArrayList.add(item.path)
                    }
                }
                intent.putStringArrayListExtra("IMAGE_LIST", urlArrayList)
                intent.putExtra("START_PATH", position)
                activityLauncher.launch(intent)
            }
            2 -> {
                if (imagePickerDialog == null) {
                    // The dialog is created once and reused, sharing the activity's launcher so
                    // its results reach the switch above.
                    imagePickerDialog = ImagePickerDialog(
                        this,
                        activityLauncher,
                        R.layout.dialog_upload,
                        mode = 1
                    )
                }
                imagePickerDialog!!.let {
                    // Example: 3 images plus add is 4 items, so up to 9 - 3 = 6 more may be
                    // chosen. Camera mode is 1 when any image exists, 0 when only the add button
                    // is there.
                    it.setMaxSelect(9-(imageItems.size-1))// Remove last item
                    if(imageItems.size>1){
                        it.setCameraMode(1)
                    }else{
                        it.setCameraMode(0)
                    }
                }
                imagePickerDialog?.show()
                InputMethodHelper.hideKeyboard(this@UploadActivity,binding.publishEdit)
            }
        }
    }

    /**
     * Any entry other than the add button counts as an image.
     */
    private fun hasImages(): Boolean {
        for (item in imageItems) {
            if (item.type != 2) {
                return true
            }
        }
        return false
    }

    val textWatcher: (s: Editable) -> Unit = {
        val end = binding.publishEdit.selectionEnd
        if (it.length > 140) {
            // The characters past 140 are removed from just before the cursor, then the text is
            // re-set and the cursor moved to the end.
            val excess = it.length - 140
            // Example: length 145 with cursor 50 gives excess 5 and deletes 45..50; with cursor 2
            // the cut clamps to 5 and deletes 0..5, so the cut always spans exactly the excess.
            val cut = end.coerceIn(excess, it.length)
            it.delete(cut - excess, cut)
            // Re-setting the text after trimming means the cursor must be placed again.
            binding.publishEdit.setText(it)
            binding.publishEdit.setSelection(it.length)
        }
        binding.textCount.text = String.format(
            Locale.CHINA,
            "%d/%d",
            it.length, 140
        )
    }

    val publishClickAction: () -> Unit = {
        submitPost()
    }

    /**
     * Saves the current content as a draft: text posts (type 2) go to the text key, all other
     * types to the media key.
     */
    fun publish(){
        val selectedImageList = ArrayList<String>(16)
        imageItems.forEach{
            if(it.type == 0){
                selectedImageList.add(it.path)
            }
        }
        if(uploadType == 2){
            uploadTextKey = Gson().toJson(UploadHistory(uploadType,binding.publishEdit.text.toString(),videoPath,selectedImageList))
        }else{
            uploadVideoKey = Gson().toJson(UploadHistory(uploadType,binding.publishEdit.text.toString(),videoPath,selectedImageList))
        }
        val upId by PreferenceDelegate("sns_user_id", -1)
        // Records the author so restoreDraft discards the draft for any other user.
        uploadUpId = upId
    }
    /**
     * Sends the text, an empty string if none, the type, the type-0 image paths and the video
     * path; the outcome arrives through handleUiState.
     */
    fun submitPost() {
        val selectedImageList = ArrayList<String>(16)
        imageItems.forEach{
            if(it.type == 0){
                selectedImageList.add(it.path)
            }
        }
        viewModel.uploadDynamic(
            this,
            binding.publishEdit.text?.toString() ?: "",
            uploadType, selectedImageList, videoPath
        )
    }

    fun goBack() {
        onBackPressed()
    }

    fun openVideoPreview() {
        val intent = Intent(this,VideoPreviewActivity::class.java)
        intent.putExtra("video_path",videoPath)
        activityLauncher.launch(intent)
    }

    /**
     * Leaves directly only when there is no image, no video and no text; otherwise the reused exit
     * dialog is shown and the keyboard hidden.
     */
    override fun onBackPressed() {
        val text = binding.publishEdit.text?.toString() ?: ""
        if (!hasImages() && videoPath == null && text.isEmpty()) {
            finish()
        } else {
            if (exitDialog == null) {
                exitDialog = ExitConfirmDialog(this@UploadActivity,R.layout.dialog_upload_exit)
            }
            exitDialog?.show()
            InputMethodHelper.hideKeyboard(this@UploadActivity,binding.publishEdit)
        }
    }

    companion object{
        private const val TAG = "UploadActivity"
    }
}
