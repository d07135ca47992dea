/*
 * Hosts three message fragments in a ViewPager2 with a matching tab strip, opening on the page
 * index the caller passes to start. start stores that index in the intent. onCreate inflates the
 * binding, makes status-bar icons dark for a light background, and then builds the pager and tabs
 * from that index.
 */
package com.talnovex.clean.module.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.databinding.ActivityMessageBinding
import com.talnovex.clean.module.widgets.FragmentPagerAdapter

class MessageActivity : BaseActivity() {

    private lateinit var dataBinding: ActivityMessageBinding
    private val fragments = ArrayList<Fragment>()
    /**
     * Indexed by tab position, so its order must match the order in which initViews adds the
     * fragments.
     */
    private val tabTitles = listOf("评论消息", "动态消息", "系统消息")

    companion object {
        fun start(context: Context, startPos: Int) {
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra("start_pos", startPos)
            context.startActivity(intent)
        }
    }

    private fun initViews() {
        fragments.add(CommentFragment())
        fragments.add(DynamicMsgFragment())
        fragments.add(SystemMsgFragment())
        // A missing extra or a null intent falls back to the first page, index 0.
        val startPos = intent?.getIntExtra("start_pos", 0) ?: 0
        val vp = dataBinding.viewPager
        vp.adapter = FragmentPagerAdapter(fragments, supportFragmentManager, lifecycle)
        TabLayoutMediator(dataBinding.tabLayout, vp) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        // Selected only after the adapter and tab mediator are attached, so the pager has pages to
        // move to.
        vp.setCurrentItem(startPos)
    }

    fun close() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_message)
        dataBinding.setActivity(this)
        ViewCompat.getWindowInsetsController(dataBinding.root)!!.isAppearanceLightStatusBars = true
        initViews()
    }
}
