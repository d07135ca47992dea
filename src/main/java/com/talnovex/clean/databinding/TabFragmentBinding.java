/*
 * Holds the four views of tab_fragment, each looked up by id once when the binding is built and
 * kept in a final field, so the screen reaches them without searching the view tree again;
 * ViewsBinding tags the root, and nothing is rebound later.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.talnovex.clean.R;

/** tab_fragment: the video pages under pull-to-refresh, the loading view and the load-more panel. */
public class TabFragmentBinding extends ViewsBinding {
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final ViewPager2 viewPager;
    public final View loadingView;
    public final View bottomPanel;

    public TabFragmentBinding(@Nullable Object component, View root) {
        super(component, root);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        viewPager = root.findViewById(R.id.view_pager);
        loadingView = root.findViewById(R.id.loading_view);
        bottomPanel = root.findViewById(R.id.bottom_panel);
    }
}
