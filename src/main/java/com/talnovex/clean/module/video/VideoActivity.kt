/*
 * Hosts the video screens in a navigation graph, passing the launching intent's extras as the
 * graph's start arguments, and owns the shared reply bar beneath them. The reply bar is shifted by
 * the keyboard height as the soft keyboard appears and disappears. Typed text reaches the
 * fragments only as a CommentEvent on the default EventBus, and back presses become a
 * BackPressEvent while the comment panel is showing.
 */
package com.talnovex.clean.module.video

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as VideoBaseActivity
import com.talnovex.clean.module.widgets.video.CommentPanel
import com.talnovex.clean.databinding.ActivityVideoBinding
import com.talnovex.clean.module.video.event.BackPressEvent
import com.talnovex.clean.module.video.event.CommentEvent
import org.greenrobot.eventbus.EventBus
import com.talnovex.clean.utils.KeyboardHeightObserver
import com.talnovex.clean.utils.Analytics as PageTracker
import com.talnovex.clean.utils.KeyboardUtils as InputMethodHelper
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.UserUtils as LoginUtils

class VideoActivity : VideoBaseActivity() {

    companion object

    private lateinit var dataBinding: ActivityVideoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView<ActivityVideoBinding>(this, R.layout.activity_video)
        dataBinding.lifecycleOwner = this

        // The `!!` makes creation fail if no insets controller is returned for the root; false
        // requests status-bar icons suited to a dark background.
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(dataBinding.root)!!
        windowInsetsController.let {
            it.isAppearanceLightStatusBars = false

        }

        // Defaults apply when an extra is absent: from becomes 1 and start_pos becomes 0.
        val from = intent.getIntExtra("from", 1)
        val upId = intent.getStringExtra("up_id")
        val startPos = intent.getIntExtra("start_pos", 0)

        val navFragment = supportFragmentManager.findFragmentById(R.id.videoContainer) as NavHostFragment
        val bundle: Bundle = Bundle()
        bundle.putInt("from", from)
        // up_id is forwarded only when non-empty, so destinations see it missing rather than
        // blank.
        if (!upId.isNullOrEmpty()) {
            bundle.putString("up_id", upId)
        }
        bundle.putInt("start_pos", startPos)

        // The bundle becomes the start destination's arguments, so it must be filled before this
        // call.
        navFragment.navController.setGraph(R.xml.video_container, bundle)

        // Move the reply bar along with the soft keyboard
        KeyboardHeightObserver.observe(this, object: KeyboardHeightObserver.KeyboardHeightCallback {
            override fun onKeyboardHide(height: Int) {
                Logger.d("VideoActivity", "keyBoardHide ${height}")
                // The offset is relative, so a show of 800 moves the bar to -800 and a hide of 800
                // returns it to 0.
                dataBinding.replyLayout.translationY = dataBinding.replyLayout.translationY + height
            }

            override fun onKeyboardShow(height: Int) {
                Logger.d("VideoActivity", "keyBoardShow ${height}")
                dataBinding.replyLayout.translationY  = dataBinding.replyLayout.translationY - height
            }

        })
    }

    override fun onResume() {
        super.onResume()
        PageTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        PageTracker.onPause()
    }

    /**
     * Shows the send button only while the reply field holds text.
     */
    val onTextChanged = {text: String ->
        val visible = if (text.isEmpty()) View.GONE else View.VISIBLE
        dataBinding.sendButton.visibility = visible

    }

    /**
     * For a logged-out user the post is deferred into the block given to toLogin, so the field is
     * read only when that block runs. The logged-in path posts immediately, and both paths then
     * clear the field and hide the keyboard.
     */
    fun sendComment() {
        if (!LoginUtils.isLoggedIn()) {
            toLogin {
                EventBus.getDefault().post(CommentEvent(dataBinding.replyEdit.text.toString()))
                dataBinding.replyEdit.setText("")
                InputMethodHelper.hideKeyboard(this, this.dataBinding.replyEdit)
            }
        } else {
            EventBus.getDefault().post(CommentEvent(dataBinding.replyEdit.text.toString()))
            dataBinding.replyEdit.setText("")
            InputMethodHelper.hideKeyboard(this, this.dataBinding.replyEdit)
        }
    }

    override fun onBackPressed() {
        // While the comment panel is showing, the activity is not finished; the back press goes to
        // EventBus subscribers instead.
        if (CommentPanel.isShowing()) {
            EventBus.getDefault().post(BackPressEvent())
        } else {
            super.onBackPressed()
        }
    }

}
