/*
 * Opens a preview of image paths passed in the intent, with every image preselected. Each path is
 * wrapped in a MediaFile numbered by its position. The list, selection, count and limit are loaded
 * into the activity-scoped PickerViewModel. The preview navigation graph is then set on the
 * previewContainer host, with the start index and preview-only flags as arguments.
 */
package com.talnovex.clean.module.picker

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.picker.bean.MediaFile as ImageItem
import com.talnovex.clean.module.picker.mv.PickerViewModel

class ImagePreviewActivity : BaseActivity() {

    private val viewModel: PickerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preivew)
        // The "IMAGE_LIST" extra is required; if it is missing, the `!!` throws a
        // NullPointerException.
        val imageList = intent.getStringArrayListExtra("IMAGE_LIST")!!
        // Despite its name, this is an index into the list, and it defaults to 0.
        val startPath = intent.getIntExtra("START_PATH", 0)

        // The fourth argument is the position plus one, so three paths are numbered 1, 2 and 3.
        val startPathPos = imageList.mapIndexed { index, s ->
            ImageItem(s, 0, true, index + 1)
        }

        viewModel.selectNum.value = imageList.size
        viewModel.imageList.value = startPathPos
        // ArrayList copies the items, so changing the selection list does not change the list held
        // in imageList.
        viewModel.selectList.value = ArrayList(startPathPos)
        // The limit equals the number of paths, so all of them can stay selected at once.
        viewModel.maxSelectImgNum = imageList.size
        // set the preview graph on the nav host, passing the start arguments
        val navHost = supportFragmentManager.findFragmentById(R.id.previewContainer) as NavHostFragment
        val bundle = Bundle()
        bundle.putInt("start_pos", startPath)
        bundle.putBoolean("only_preview_selected", true)
        bundle.putBoolean("from_image_preview_activity", true)
        navHost.navController.setGraph(R.xml.img_preview, bundle)
    }
}
