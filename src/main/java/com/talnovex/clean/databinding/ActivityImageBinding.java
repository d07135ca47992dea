/*
 * Looks up the DragViewPager of activity_image under the given root once, at construction, and
 * passes the component argument unchanged to ViewsBinding.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.talnovex.clean.R;
import com.talnovex.clean.module.player.DragViewPager;

/** activity_image: the pager of a post's images. */
public class ActivityImageBinding extends ViewsBinding {
    public final DragViewPager pager;

    public ActivityImageBinding(@Nullable Object component, View root) {
        super(component, root);
        pager = root.findViewById(R.id.pager);
    }
}
