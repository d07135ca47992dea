/*
 * Bottom sheet with camera, album and cancel buttons. The first two dismiss the dialog and then
 * launch an activity through the caller's launcher, so results go back to whoever registered that
 * launcher.
 */
package com.talnovex.clean.module.upload

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.camera.CameraActivity
import com.talnovex.clean.module.picker.PickerActivity

/**
 * The publish screen's "add" sheet ([layoutRes] = dialog_upload, [mode] 1 = publish): the camera
 * (CameraActivity with support_type = the camera mode: 0 photo or video, 1 photo only) or the
 * album (PickerActivity, at most [setMaxSelect] more, images only once images are chosen); both
 * answer through [launcher].
 */
class ImagePickerDialog(
    private val activity: Activity,
    private val launcher: ActivityResultLauncher<Intent>,
    layoutRes: Int,
    private val mode: Int = 1
) : Dialog(activity) {

    /**
     * Defaults are up to 9 album picks and camera mode 0; both are read when a button is tapped,
     * so the setters can be called any time before that.
     */
    private var maxSelect = 9
    private var cameraMode = 0

    init {
        setContentView(layoutRes)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.camera)!!.setOnClickListener {
            dismiss()
            launcher.launch(Intent(activity, CameraActivity::class.java).putExtra("support_type", cameraMode))
        }
        findViewById<View>(R.id.album)!!.setOnClickListener {
            dismiss()
            launcher.launch(Intent(activity, PickerActivity::class.java)
                .putExtra("MaxSelectImgNum", maxSelect)
                .putExtra("OnlySelectImage", cameraMode == 1))
        }
        findViewById<View>(R.id.cancel)!!.setOnClickListener { dismiss() }
    }

    /**
     * The caller works out the remaining count; the value is forwarded unchanged as
     * MaxSelectImgNum.
     */
    fun setMaxSelect(max: Int) {
        maxSelect = max
    }

    fun setCameraMode(cameraMode: Int) {
        this.cameraMode = cameraMode
    }
}
