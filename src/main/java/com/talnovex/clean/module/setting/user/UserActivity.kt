/*
 * Shows the signed-in user's avatar and nickname and drives every profile change from this screen.
 * It opens the image picker, avatar editor and nickname editor through one shared result launcher.
 * That launcher branches on the returned result code: a picked image is passed on to the avatar
 * editor, a finished avatar is shown and uploaded, and an edited profile is redrawn. Three
 * confirmation dialogs (delete account, exit account, clear data) blank the locally stored profile
 * values and then call UserService or finish. UserService reports back through the UserView
 * callbacks overridden at the end of the class.
 */
package com.talnovex.clean.module.setting.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.app.MyApplication
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.picker.PickerActivity
import com.talnovex.clean.module.player.LocalMediaPlayerActivity
import com.talnovex.clean.module.setting.avatar.AvatarActivity
import com.talnovex.clean.module.setting.text.EditActivity
import com.talnovex.clean.sqlite.DatabaseHelper
import com.talnovex.clean.databinding.ActivityUserBinding
import com.talnovex.clean.widget.Dialog.CustomDialog as ImagePickerDialog
import com.bumptech.glide.request.RequestOptions
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.MyLog as Logger
import com.talnovex.clean.utils.SPUtils as SharedPrefs
import com.talnovex.clean.utils.StringUtils as StringUtil

class UserActivity: BaseActivity(), UserView {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserActivity::class.java))
        }
    }

    private lateinit var dataBinding : ActivityUserBinding
    /**
     * Lazy, so the service is built with this activity on first use; onDestroy touches it, so it
     * is created then if nothing used it before.
     */
    private val service: UserService by lazy {
        UserService(this)
    }
    /**
     * Shared by the picker, avatar editor and nickname editor, so every result arrives in the
     * single callback registered below.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private fun registerResultLauncher() {
        // Registered from onCreate, before the activity starts; launch fails if registration
        // happens later or never.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            val activityResult = it.resultCode
            Logger.debug("UserActivity","activityResult $activityResult")
            when (activityResult) {
                // Only the first path is used even if more come back; an empty or missing list
                // does nothing.
                100 -> {
                    //选择图片返回
                    val images: java.util.ArrayList<String>? =
                        it.data?.getStringArrayListExtra("image_path_list")
                    if (images != null && images.size > 0) {
                        val intent = Intent(this, AvatarActivity::class.java)
                        intent.putExtra("source", images[0])
                        // Reuses the same launcher, so the editor's 301 result returns to this
                        // callback.
                        launcher.launch(intent)
                    }
                }
                301 -> {
                    //头像修改完成
                    val path = it.data?.getStringExtra("avatar_path")
                    // A missing avatar_path extra leaves the avatar unchanged and uploads nothing.
                    path?.let{
                        updateAvatar(path)
                    }

                }
                // Any other result code, including a plain cancel, is ignored.
                401 -> {
                    //用户信息更新
                    refreshUserInfo()
                }
            }

        }
    }

    private fun updateAvatar(headPath: String) {
        // skipMemoryCache makes Glide read the file again even when a new avatar is written to a
        // path it loaded before.
        val opt = RequestOptions()
            .centerCrop()
            .skipMemoryCache(true)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
        Glide.with(this).load(headPath).apply(opt).into(dataBinding.avatarImage)
        dataBinding.avatarImage.background = null
        // user_id defaults to -1 and must be stored as an Int, because the value is cast to Int
        // before upload.
        val userId = SharedPrefs.get(this, "user_id", -1)
        service.uploadAvatar(headPath, userId as Int)

    }

    /**
     * 缩放当前头像
     */
    fun zoomPhoto() {
        val path = SharedPrefs.get(this,"HEAD_PATH","") as String?
        if(path != null && path.isNotEmpty()) {
            // Wraps the one stored avatar path in a single-item list so the media player can open
            // it at index 0.
            val list:List<LocalFileBean> = listOf(LocalFileBean("", path, 0L, 0L, false));
            LocalMediaPlayerActivity.start(this, 0, list,1,false)
        }
    }

    /**
     * 展示删除账号对话框
     */
    fun showDeleteAccountDialog() {
        val builder: ImagePickerDialog.Builder = ImagePickerDialog.Builder(this)
        builder.setMessage("\t\t"+getString(R.string.delete_account_tip))
        builder.setTitle(R.string.tip)

        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.sure)) { dialog, _ ->
            dialog.dismiss()
            // open_id is read before it is blanked below, because the server request needs it.
            val userId = SharedPrefs.get(this, "user_id", -1) as Int
            val openId = DatabaseHelper.getInstance().queryString(
                "app_setting.db",
                "select value from app_setting where key = ?",
                arrayOf("open_id")
            )
            //清除个人信息
            SharedPrefs.put(MyApplication.getContext(), "nick_name", "" )
            SharedPrefs.put(MyApplication.getContext(), "HEAD_PATH", "");
            SharedPrefs.put(this, "userType", 0);
            // The insert lists value before key, matching the update's value-then-key
            // placeholders, so one argument array binds both statements: ("", "open_id") becomes
            // value="" for key "open_id".
            DatabaseHelper.getInstance().insertOrUpdate(
                "app_setting.db",
                "insert into app_setting(value, key) values(?, ?)",
                "update app_setting set value=? where key = ?",
                arrayOf("", "open_id")
            );
            // Runs after the values are blanked, so the screen falls back to the placeholder
            // avatar and the app name.
            refreshUserInfo()
            service.logout(userId, openId)
        }

        builder.create().show()
    }

    /**
     * 选择头像图片
     */
    fun pickAvatarImage() {
        val i =
            Intent(this, PickerActivity::class.java)
        // 最大图片选择数量
        i.putExtra("MaxSelectImgNum", 1)
        // 是否只是选择图片
        i.putExtra("OnlySelectImage", true)

        launcher.launch(i)
    }

    /**
     * 展示退出账号对弹框
     */
    fun showExitAccountDialog() {
        val builder: ImagePickerDialog.Builder = ImagePickerDialog.Builder(this)
        builder.setMessage("\t\t"+getString(R.string.exit_account))
        builder.setTitle(R.string.tip)

        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.sure)) { dialog, _ ->
            dialog.dismiss()
            //清除个人信息
            SharedPrefs.put(MyApplication.getContext(), "nick_name", "" )
            SharedPrefs.put(MyApplication.getContext(), "HEAD_PATH", "");
            SharedPrefs.put(this, "userType", 0);
            // Same blanking as the delete dialog, but no server call is made; instead the MMKV
            // sns_user_id is reset to -1 and the screen closes.
            DatabaseHelper.getInstance().insertOrUpdate(
                "app_setting.db",
                "insert into app_setting(value, key) values(?, ?)",
                "update app_setting set value=? where key = ?",
                arrayOf("", "open_id")
            );
            MMKV.defaultMMKV().encode("sns_user_id", -1)
            finish()
        }

        builder.create().show()
    }

    override fun onDataCleared() {
        ToastUtils.success(this, "撤回个人信息成功！").show()

    }

    /**
     * 展示清除数据对话框
     */
    fun showClearDataDialog() {
        val builder: ImagePickerDialog.Builder =
            ImagePickerDialog.Builder(this)
        builder.setMessage("\t\t撤回个人信息后，除VIP权限和备份的文件被保留外，其它信息将被清除。")
        builder.setTitle(R.string.tip)
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.sure)) { dialog, _ ->
            dialog.dismiss()
            // The server-side clear is started before the local nickname and avatar path are
            // blanked and the screen finishes; onDataCleared shows the success toast.
            service.clearData()
            //清除个人信息
            SharedPrefs.put(MyApplication.getContext(), "nick_name", "" )
            SharedPrefs.put(MyApplication.getContext(), "HEAD_PATH", "");
            finish()
        }
        builder.create().show()
    }

    /**
     * 修改昵称
     */
    fun editNickname() {
        val intent = Intent(this, EditActivity::class.java)
        // Passes the current nickname so the editor starts from it; the editor's 401 result
        // triggers a refresh in the launcher callback.
        val nickName = SharedPrefs.get(this,"nick_name","") as String
        intent.putExtra("nickname", nickName)
        launcher.launch(intent)
    }

    /**
     * 刷新头像和用户信息
     */
    fun refreshUserInfo() {
        // Reads HEAD_PATH every time, so whatever was last stored by upload or the dialogs is what
        // gets shown.
        val headPath = SharedPrefs.get(this,"HEAD_PATH","") as String
        val opt = RequestOptions()
            .centerCrop()
            .skipMemoryCache(true)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
        Glide.with(this).load(headPath).apply(opt).into(dataBinding.avatarImage)

        var nickName = SharedPrefs.get(this, "nick_name", "") as String
        // An empty stored nickname is replaced by the app name, so the label is never blank.
        if(StringUtil.isEmpty(nickName)) {
            nickName = getString(R.string.app_name)
        }
        dataBinding.nicknameText.text =nickName

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before setActivity, refreshUserInfo and any click handler reach
        // dataBinding.
        dataBinding = DataBindingUtil.setContentView<ActivityUserBinding>(
            this, R.layout.activity_user)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Gives the layout a reference to this activity, which its click bindings can use to call
        // the public methods here.
        dataBinding.setActivity(this)

        // The !! assumes the root view always yields an insets controller; light status bars give
        // dark status icons on the light toolbar.
        val insetsController = ViewCompat.getWindowInsetsController(dataBinding.root)!!
        insetsController.isAppearanceLightStatusBars = true
        // Registration comes before refreshUserInfo and before any button can launch through it.
        registerResultLauncher()
        refreshUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the lazy service so it is released exactly when the screen is destroyed.
        service.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up arrow finishes the screen, yet the result still falls through to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAvatarUpdated(isOk: Boolean) {
        // isOk only decides which toast is shown; the avatar is redrawn from stored prefs either
        // way.
        val toast = if(isOk) {
            ToastUtils.success(this, "修改头像成功！")
        } else {
            ToastUtils.error(this, "修改头像失败！")
        }
        toast.show()
        // Reloads from HEAD_PATH rather than the uploaded path, so the picture matches whatever
        // the stored value now is.
        refreshUserInfo()
    }
}
