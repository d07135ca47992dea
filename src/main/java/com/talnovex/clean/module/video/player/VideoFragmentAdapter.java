/*
 * Feeds a list of already-built VideoFragment instances to a ViewPager2 FragmentStateAdapter and
 * uses each fragment's hashCode as its item id. A parallel list keeps those ids in the same order
 * as the fragments. containsItem checks against that id list, and deleteItem and addItem change
 * both lists at the same index.
 */
package com.talnovex.clean.module.video.player;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoFragmentAdapter extends FragmentStateAdapter {

    private static final String TAG = VideoFragmentAdapter.class.getSimpleName();
    private final List<VideoFragment> fragmentList;
    /**
     * Index i holds the id of fragmentList element i, so the two lists must always change
     * together.
     */
    private final List<Long> fragmentHasCodes = new ArrayList<>(128);

    public VideoFragmentAdapter(FragmentActivity activity, List<VideoFragment> fragmentList) {
        super(activity);
        this.fragmentList = fragmentList;
        for(VideoFragment fragment : fragmentList) {
            fragmentHasCodes.add(Long.valueOf(fragment.hashCode()));
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) fragmentList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        return fragmentHasCodes.contains(itemId);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    public void deleteItem(int position) {
        // Positions at or past the end are ignored. remove(int) drops the id by index, and the
        // range notify rebinds the items that moved down.
        if (fragmentList.size() > position) {
            fragmentList.remove(position);
            fragmentHasCodes.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, fragmentList.size());
        }
    }

    public void addItem(VideoFragment videoFragment) {
        fragmentList.add(videoFragment);
        fragmentHasCodes.add(Long.valueOf(videoFragment.hashCode()));
    }

}
