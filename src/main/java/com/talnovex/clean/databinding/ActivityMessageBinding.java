/*
 * Finds the tabs and pager of activity_message. A click on the back view calls close() on
 * whichever MessageActivity was last set, and does nothing while none is.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.talnovex.clean.R;
import com.talnovex.clean.module.message.MessageActivity;

/** activity_message: back (activity.close()), the tabs and their pages; variable activity. */
public class ActivityMessageBinding extends ViewsBinding {
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    private MessageActivity activity;

    public ActivityMessageBinding(@Nullable Object component, View root) {
        super(component, root);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        // The back view is not kept in a field. If R.id.back is absent, findViewById returns null
        // and this call throws during construction.
        root.findViewById(R.id.back).setOnClickListener(v -> {
            if (activity != null) {
                activity.close();
            }
        });
    }

    public void setActivity(@Nullable MessageActivity activity) {
        this.activity = activity;
    }
}
