/*
 * Hosts a follower or following list in a navigation fragment, configured from the
 * "user_list_type" and "up_id" intent extras. onCreate sets the title and then starts the
 * navigation graph with these values as start arguments.
 */
package com.talnovex.clean.module.user

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as BaseBindingActivity
import com.talnovex.clean.databinding.ActivityUserListBinding as UserListBinding
import com.talnovex.clean.utils.PreferenceDelegate

class UserListActivity : BaseBindingActivity() {

    private lateinit var dataBinding: UserListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_user_list)
        dataBinding.setActivity(this)
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.apply {
            isAppearanceLightStatusBars = true
        }

        // The cast throws if the container is not a NavHostFragment.
        val host = supportFragmentManager.findFragmentById(R.id.userListContainer) as NavHostFragment

        val args = Bundle()
        // "from" is always 1 here, whatever the caller sent.
        args.putInt("from", 1)

        val userListType = intent.getIntExtra("user_list_type", 1)
        val upId = intent.getIntExtra("up_id", -1)
        val currentUpId by PreferenceDelegate("sns_user_id", -1)
        // Type 1 gets a "following" title and any other type gets a "followers" title. The
        // first-person wording is used only when up_id matches the stored logged-in id. If neither
        // is set, both are -1 and the first-person title is shown.
        dataBinding.titleText.text =
            if (userListType == 1)
                if (currentUpId == upId) "我的关注" else "他的关注"
            else
                if (currentUpId == upId) "我的粉丝" else "他的粉丝"
        args.putInt(
            "user_list_type",
            userListType
        )
        args.putInt(
            "up_id",
            upId
        )
        // Setting the graph with args passes them to the start destination as its arguments.
        host.navController.setGraph(R.xml.user_list, args)
    }

    fun closePage() {
        finish()
    }
}
