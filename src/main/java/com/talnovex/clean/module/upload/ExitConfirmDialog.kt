/*
 * A full-width dialog anchored to the bottom of the screen; all three buttons dismiss it, and two
 * of them also finish the owning UploadActivity.
 */
package com.talnovex.clean.module.upload

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.talnovex.CleanSpirit.R

/**
 * Asked when the publish screen is left with unsent content ([layoutRes] = dialog_upload_exit):
 * keep it as a draft (UploadActivity.publish()) and leave, leave without it, or stay.
 */
class ExitConfirmDialog(private val activity: UploadActivity, layoutRes: Int) : Dialog(activity) {

    init {
        // The layout must contain save_draft, discard and cancel, or the !! lookups below throw.
        setContentView(layoutRes)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // publish() runs before dismiss and finish, so it runs while the activity is alive;
        // dismissing before finish keeps the dialog window from outliving the activity.
        findViewById<View>(R.id.save_draft)!!.setOnClickListener {
            activity.publish()
            dismiss()
            activity.finish()
        }
        findViewById<View>(R.id.discard)!!.setOnClickListener {
            dismiss()
            activity.finish()
        }
        findViewById<View>(R.id.cancel)!!.setOnClickListener { dismiss() }
    }
}
