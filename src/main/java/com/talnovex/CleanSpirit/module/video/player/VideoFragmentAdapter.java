/*
 * Supplies a caller-owned list of VideoFragment instances to a ViewPager2 and keys each page by a
 * value derived from the fragment's hashCode, so existing fragments keep their ids when pages are
 * added or removed. fragmentHasCodes mirrors fragmentList index for index, so both must always
 * change together.
 */
package com.talnovex.CleanSpirit.module.video.player;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoFragmentAdapter extends FragmentStateAdapter {

    private final List<VideoFragment> fragmentList;
    private static final String TAG = VideoFragmentAdapter.class.getSimpleName();

    private final List<Long> fragmentHasCodes = new ArrayList<>(128);

    public VideoFragmentAdapter(FragmentActivity fragment, List<VideoFragment> list) {
        super(fragment);
        this.fragmentList = list;
        for (VideoFragment video : fragmentList) {
            // Computed the same way as getItemId, so containsItem recognises every listed
            // fragment. Objects.hash of a single int h yields 31 + h; hashCode 100 gives id 131.
            fragmentHasCodes.add((long) Objects.hash(video.hashCode()));
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Objects.hash(fragmentList.get(position).hashCode());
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
        if (fragmentList.size() > position) {
            fragmentList.remove(position);
            // List.remove(int) removes by index, not by Long value, which keeps the id list
            // aligned with fragmentList.
            fragmentHasCodes.remove(position);
            notifyItemRemoved(position);
            // Rebinds every page after the removed one, because their positions have shifted down
            // by one.
            notifyItemRangeChanged(position, fragmentList.size());
        }
    }

    /**
     * Sends no change notification.
     */
    public void addItem(VideoFragment video) {
        fragmentList.add(video);
        fragmentHasCodes.add((long) Objects.hash(video.hashCode()));
    }
}
