/*
 * Edits the user's nickname, capped at ten characters, and saves it through EditViewModel.
 * onCreate fills the field and counter from the required "nickname" extra and observes
 * saveLiveData. save() checks the text and asks the view model to store it, and the observer
 * reacts to the outcome. textWatcher enforces the length limit and enables the save item only when
 * the text differs from the starting nickname. On success the name is also written to shared
 * preferences as "nick_name", and the activity finishes with result code 401.
 */
package com.talnovex.clean.module.setting.text

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.base.BaseViewModel
import java.util.Locale
import com.talnovex.clean.databinding.ActivityEditBinding
import com.talnovex.clean.utils.KeyboardUtils as InputMethodHelper
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import com.talnovex.clean.utils.ToastUtils

class EditActivity : BaseActivity() {

    companion object {
        const val EXTRA_NICKNAME = "nickname"
    }

    private lateinit var dataBinding: ActivityEditBinding

    private val viewModel: EditViewModel by viewModels()

    private var nickname: String = ""
    private var maxLength: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        dataBinding.lifecycleOwner = this
        // Binding this activity as handlers lets the layout call its public members, such as save.
        dataBinding.handlers = this
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true

        // A missing nickname extra throws here.
        nickname = intent.getStringExtra(EXTRA_NICKNAME)!!
        initViews()
        focusInput()
        // Results of saveUserInfo arrive through this observer, which is what closes the screen
        // after a successful save.
        viewModel.saveLiveData.observe(this, { onViewModelState(it) })
      // Focus is already requested above; this call repeats it 200 ms later and then opens the
      // soft keyboard.
      Handler().postDelayed(Runnable { focusAndShowKeyboard() }, 200)
    }
    private fun initViews() {
        dataBinding.editInputEdit.setHint("请输入昵称")
        dataBinding.editInputEdit.setText(nickname)
        // The counter starts with a fixed "/10", while later updates print maxLength, which is
        // also 10.
        dataBinding.editInputCount.setText(String.format(Locale.CHINA, "%d/10", nickname.length))
        maxLength = 10
    }

    private fun focusInput() {
        dataBinding.editInputEdit.requestFocus()
    }

    private fun focusAndShowKeyboard() {
        dataBinding.editInputEdit.requestFocus()
        InputMethodHelper.showKeyboard(this)
    }

    fun save() {
        val s = dataBinding.editInputEdit.text
        if (s.isEmpty()) {
            ToastUtils.error(this, "不可为空", 0).show()
            return
        }
        // A user without a stored "user_id" is sent to saveUserInfo with -1.
        val userId = SharedPrefs.get(this, "user_id",-1) as Int
        val nickName =  dataBinding.editInputEdit.text.toString()
        viewModel.saveUserInfo(nickName,userId)

    }

    // Trims input beyond maxLength, updates the counter and enables saving only for a changed nickname
    val textWatcher = { s: Editable ->
        val selectionStart = dataBinding.editInputEdit.getSelectionStart()
        val selectionEnd = dataBinding.editInputEdit.getSelectionEnd()

        if (s.length > maxLength) {
            // This removes the characters over the limit from just before the cursor. For example,
            // typing an 11th character at the end removes that character again.
            val excess = s.length - maxLength
            // Clamping keeps the cut inside the text. With maxLength 10, 12 characters and the
            // cursor at 1, excess is 2, end becomes 2, and characters 0 to 2 are removed,
            // including one after the cursor.
            val end = selectionEnd.coerceIn(excess, s.length)
            s.delete(end - excess, end)
            dataBinding.editInputEdit.text = s
            // Writing the text back moves the cursor, so it is placed at the end.
            dataBinding.editInputEdit.setSelection(s.length)
        }
        dataBinding.editInputCount.text = String.format(Locale.CHINA, "%d/%d", s.length, maxLength)
        dataBinding.saveItem.setEnabled(s.toString() != nickname)
        dataBinding.saveItem.setTextColor(
        if (s.toString() != nickname) getResources().getColor(R.color.main) else getResources().getColor(R.color.minor_text_color)
        )
    }

    private fun onViewModelState(uiState: BaseViewModel.UiState<*>) {
        // A non-null result means the save went through.
        uiState.result?.let {
            ToastUtils.success(this, "保存成功", 0).show()
            SharedPrefs.put(this, "nick_name", dataBinding.editInputEdit.text.toString())
            setResult(401)
            finish()

        }
        // A failed save only shows the error and leaves the screen open for another try.
        uiState.error?.let {
            ToastUtils.error(this, "保存失败: " + it, 0).show()
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
