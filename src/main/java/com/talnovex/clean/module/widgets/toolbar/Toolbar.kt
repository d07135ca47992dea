/*
 * Custom toolbar that inflates the toolbar layout into itself once and exposes setters for the
 * title, second title, back icon and top progress bar. Each setter looks its view up by id on
 * every call and uses !!, so the layout must contain title, title2, back and top_progress or the
 * call throws NullPointerException.
 */
package com.talnovex.clean.module.widgets.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.talnovex.CleanSpirit.R

class Toolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.toolbar, this, true)
    /**
     * Copies the activity title once, so later title changes on the activity are not shown; back
     * presses go to onBackPressed.
     */
    fun bindActivity(activity: AppCompatActivity) {
        val titleTv = rootView.findViewById<TextView>(R.id.title)!!
        titleTv.text = activity.title
        val back = rootView.findViewById<ImageView>(R.id.back)!!
        back.setOnClickListener { activity.onBackPressed() }
    }

    /**
     * Replaces any listener set by bindActivity, since the view keeps a single click listener.
     */
    fun setBackOnClick(clickCallback: () -> Unit) {
        val back = rootView.findViewById<ImageView>(R.id.back)!!
        back.setOnClickListener { clickCallback.invoke() }
    }

    fun setBackResource(backResId: Int) {
        val back = rootView.findViewById<ImageView>(R.id.back)!!
        back.setImageResource(backResId)
    }

    fun setProgressVisible(progressVisible: Boolean) {
        val progressView = rootView.findViewById<ProgressBar>(R.id.top_progress)!!
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressView.visibility = if (progressVisible) VISIBLE else GONE
    }

    fun setTitle(title: String) {
        val titleTv = rootView.findViewById<TextView>(R.id.title)!!
        titleTv.text = title
    }

    fun setTitle2(title2: String) {
        val titleView = rootView.findViewById<TextView>(R.id.title2)!!
        titleView.text = title2
        titleView.visibility
    }

    fun setTitle2Color(color: Int) {
        rootView.findViewById<TextView>(R.id.title2)!!.setTextColor(color)
    }

    fun setTitleColor(color: Int) {
        rootView.findViewById<TextView>(R.id.title)!!.setTextColor(color)
    }
}
