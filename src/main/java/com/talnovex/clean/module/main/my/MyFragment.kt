/*
 * Sign-in is read once, when the view is created. Signed in, it asks MyViewModel for the cloud
 * user right away; signed out, the block handed to toLogin does it. The cloud-user observer is the
 * only code that fills the name line with used and total space and hides the sign-in. The other
 * rows only open their screens.
 */
package com.talnovex.clean.module.main.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.dynamic.DynamicActivity
import com.talnovex.clean.module.integral.ExchangeIntegralActivity
import com.talnovex.clean.module.message.MessageActivity
import com.talnovex.clean.module.setting.SettingActivity
import com.talnovex.clean.module.setting.user.UserActivity
import com.talnovex.clean.utils.Formatter
import com.talnovex.clean.utils.UserUtils

/**
 * The My tab: signed out it offers the WeChat sign-in; signed in it shows the cloud account's
 * space from [MyViewModel].
 */
class MyFragment : BaseFragment() {
    private val viewModel: MyViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userName = view.findViewById<TextView>(R.id.user_name)!!
        val login = view.findViewById<View>(R.id.login)!!
        viewModel.getCloudUser().observe(viewLifecycleOwner) {
            // Both sizes go through Formatter before they fill signed_in_space.
            userName.text = getString(R.string.signed_in_space, Formatter.format(it.data.usedSize), Formatter.format(it.data.totalSize))
            // No code in this fragment shows the sign-in again for this view.
            login.visibility = View.GONE
        }
        login.setOnClickListener { toLogin { viewModel.loadCloudUser() } }
        // DynamicActivity is started with -1 here and -2 on the next line; the values are passed
        // as they stand.
        view.findViewById<View>(R.id.my_posts)!!.setOnClickListener { DynamicActivity.start(it.context, -1) }
        view.findViewById<View>(R.id.my_likes)!!.setOnClickListener { DynamicActivity.start(it.context, -2) }
        view.findViewById<View>(R.id.messages)!!.setOnClickListener { MessageActivity.start(it.context, 0) }
        view.findViewById<View>(R.id.points)!!.setOnClickListener { startActivity(Intent(it.context, ExchangeIntegralActivity::class.java)) }
        userName.setOnClickListener { UserActivity.start(it.context) }
        view.findViewById<View>(R.id.settings)!!.setOnClickListener { startActivity(Intent(it.context, SettingActivity::class.java)) }
        if (UserUtils.isLogin()) {
            viewModel.loadCloudUser()
        }
    }
}
