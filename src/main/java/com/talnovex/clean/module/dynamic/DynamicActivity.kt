/*
 * Opens a screen that hosts a navigation graph and passes it a type and the stored user id as
 * start arguments. start() writes the type into the launching intent, and onCreate reads it back,
 * sets the title from it and fills the bundle, so setGraph has to run after both values are in the
 * bundle.
 */
package com.talnovex.clean.module.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as BaseActivity2
import com.talnovex.clean.databinding.ActivityDynamicBinding as DynamicBinding
import com.talnovex.clean.utils.PreferenceDelegate

class DynamicActivity : BaseActivity2() {

    companion object {
        /**
         * Launches the screen with type under extra_dynamic_type; onCreate reads a missing extra
         * as -1.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, DynamicActivity::class.java)
            intent.putExtra("extra_dynamic_type", type)
            context.startActivity(intent)
        }
    }

    fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: DynamicBinding = DataBindingUtil.setContentView(this, R.layout.activity_dynamic)
        binding.setActivity(this)
        val windowInsetsController: WindowInsetsControllerCompat? = ViewCompat.getWindowInsetsController(binding.root)!!.apply {
            isAppearanceLightStatusBars = true
        }
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.dynamicContainer) as NavHostFragment
        val bundle = Bundle()
        val type = intent.getIntExtra("extra_dynamic_type", -1)
        bundle.putInt("dynamic_type", type)
        // Only -1, the default for a missing extra, gives the first title; any other value, 0
        // included, gives the second.
        binding.title.text = if (type == -1) "我的动态" else "我的点赞"
        val snsUserId by PreferenceDelegate("sns_user_id", -1)
        bundle.putInt("user_id", snsUserId)
        // The bundle becomes the start destination's arguments, so dynamic_type and user_id are
        // the keys the first fragment receives.
        navHostFragment.navController.setGraph(R.xml.dynamic, bundle)
    }
}
