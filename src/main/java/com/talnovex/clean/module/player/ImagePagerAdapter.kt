/*
 * Holds the viewer pages in order and gives each fragment a stable id from ids, which is never
 * cleared, so a removed page's id is not handed out again. After removeFragment, getItemPosition
 * reports POSITION_NONE for the dropped fragment, so the pager destroys it and shifts the rest.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the shown page.
 */
package com.talnovex.clean.module.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The pages of a media viewer's pager (DragViewPager), one fragment each. Pages keep their id
 * when one before them is removed, so the pager finds them again.
 */
class ImagePagerAdapter(fm: FragmentManager, private val pager: ViewPager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<BasePlayerFragment>()
    private val ids = HashMap<Fragment, Long>()

    fun setFragments(list: List<BasePlayerFragment>) {
        fragments.clear()
        fragments.addAll(list)
        // New fragments get the next number and known ones keep theirs. For example, A, B and C
        // get 0, 1 and 2; after B is removed, C still has 2.
        list.forEach { ids.getOrPut(it) { ids.size.toLong() } }
        notifyDataSetChanged()
    }

    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = ids[fragments[position]]!!

    /** Drops a page (its file was deleted); the pager shows the one after it. */
    fun removeFragment(fragment: BasePlayerFragment) {
        val current = pager.currentItem
        if (fragments.remove(fragment)) {
            notifyDataSetChanged()
            // Keeps the index, so the following page slides in. Removing page 1 of 3 shows the
            // former third page at index 1; removing the last page moves back one.
            pager.currentItem = minOf(current, fragments.size - 1)
        }
    }

    override fun getItemPosition(item: Any): Int {
        val index = fragments.indexOf(item)
        return if (index < 0) PagerAdapter.POSITION_NONE else index
    }
}
