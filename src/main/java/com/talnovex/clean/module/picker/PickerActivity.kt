/*
 * Hosts the picker screens and copies two launch options from the intent into the activity-scoped
 * PickerViewModel: the maximum number of selectable images and whether only images may be picked.
 */
package com.talnovex.clean.module.picker

import android.os.Bundle
import androidx.activity.viewModels
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.module.picker.mv.PickerViewModel

class PickerActivity : BaseActivity() {

    private val viewModel: PickerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker)
        // If the caller omits "MaxSelectImgNum", the limit defaults to 9.
        val maxNum = intent.getIntExtra("MaxSelectImgNum", 9)
        // If "OnlySelectImage" is missing, it defaults to false.
        val onlySelectImage = intent.getBooleanExtra("OnlySelectImage", false)
        Logger.log("PickerActivity", "max num: $maxNum")
        viewModel.maxSelectImgNum = maxNum
        viewModel.onlySelectedImg = onlySelectImage
    }
}
