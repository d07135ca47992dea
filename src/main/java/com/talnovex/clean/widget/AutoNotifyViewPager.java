/*
 * Extends ViewPager so that page-selected callbacks also fire when setCurrentItem picks the page
 * that is already current. The tracker listener records every page ViewPager reports, and the
 * listeners list mirrors the callers' own listeners. notifyIfSilent runs after each setCurrentItem
 * and calls those listeners only for a page that neither ViewPager nor this class has reported
 * yet.
 */
package com.talnovex.clean.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that also tells its page-change listeners about the page shown when setCurrentItem
 * names the page that is already current (ViewPager itself stays silent then, e.g. for the
 * first page after setAdapter). Each page is reported once until another page is selected or a
 * new adapter is set.
 */
public class AutoNotifyViewPager extends ViewPager {

    /**
     * Holds only the callers' listeners. The tracker is added through super and never appears
     * here, so notifyIfSilent never calls it.
     */
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * -1 means no page has been reported yet for the current adapter.
     */
    private int lastNotified = -1;
    /** Remembers the page that ViewPager itself reported. */
    private final OnPageChangeListener tracker = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            lastNotified = position;
        }
    };

    public AutoNotifyViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AutoNotifyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Added first, so it runs before the callers' listeners.
        super.addOnPageChangeListener(tracker);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        listeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        listeners.clear();
        lastNotified = -1;
        // super.clearOnPageChangeListeners removed the tracker too, so it is put back here, again
        // ahead of any listener added later.
        super.addOnPageChangeListener(tracker);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The reset makes page 0 of the new adapter get reported, even if page 0 was already
        // reported for the old adapter.
        lastNotified = -1;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        // This runs after super, so getCurrentItem already reflects the move.
        notifyIfSilent(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        notifyIfSilent(item);
    }

    private void notifyIfSilent(int item) {
        PagerAdapter adapter = getAdapter();
        // Example: after setAdapter, setCurrentItem(0) leaves ViewPager silent because it is
        // already on page 0, while lastNotified is -1, so listeners get onPageSelected(0). A
        // second setCurrentItem(0) returns here because lastNotified is now 0. A real page change
        // was reported by ViewPager and recorded by the tracker, so it returns here too.
        if (adapter == null || item < 0 || item >= adapter.getCount()
                || getCurrentItem() != item || lastNotified == item) {
            return;
        }
        lastNotified = item;
        // Iterates over a copy so a listener may remove itself during the callback.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }
}
