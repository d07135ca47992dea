/*
 * Serves a fixed fragment list to ViewPager2: the page count is the list size, and page n is the
 * list's nth fragment.
 */
package com.talnovex.clean.module.widgets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 adapter over a fixed list of fragments, one page each, in list order.
 */
class FragmentPagerAdapter(
    private val fragments: List<Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Returns the stored instance rather than building a new fragment. A position outside the list
     * throws.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size
}
