package com.talnovex.clean.module.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/** The pages of a media viewer's pager (DragViewPager), one fragment each. */
class ImagePagerAdapter(fm: FragmentManager, private val pager: ViewPager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<BasePlayerFragment>()

    fun setFragments(list: List<BasePlayerFragment>) {
        fragments.clear()
        fragments.addAll(list)
        notifyDataSetChanged()
    }

    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
