/*
 * Pages over a mutable list of video fragments that the caller shares with this adapter. clear
 * empties it, and addFragments appends and notifies only the new range. Item ids come from
 * fragment identity, so ViewPager2 discards pages whose fragment has left the list.
 */
package com.talnovex.clean.module.widgets.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The video pages of the feed. */
class VideoPagerAdapter(
    private val fragments: ArrayList<VideoItemFragment>,
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    fun clear() {
        fragments.clear()
        notifyDataSetChanged()
    }

    fun addFragments(list: List<VideoItemFragment>) {
        val start = fragments.size
        fragments.addAll(list)
        // The inserted range starts at the old size. For example, adding 5 pages to 10 notifies
        // positions 10 to 14.
        notifyItemRangeInserted(start, list.size)
    }

    fun getFragment(position: Int): VideoItemFragment? = fragments.getOrNull(position)

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    // Pages are told apart by their fragment, so a cleared list does not reuse old pages.
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    /**
     * Must agree with getItemId. ViewPager2 asks it whether a saved page still exists after a data
     * change.
     */
    override fun containsItem(itemId: Long): Boolean = fragments.any { System.identityHashCode(it).toLong() == itemId }
}
