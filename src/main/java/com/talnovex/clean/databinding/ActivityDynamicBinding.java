/*
 * Wraps an inflated activity_dynamic root: it finds three views by id and wires the back tap to
 * the activity. The activity reference is read only when back is tapped, so setActivity may come
 * after construction.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnovex.clean.R;
import com.talnovex.clean.module.dynamic.DynamicActivity;

/** activity_dynamic: title, back (activity.close()), the list's NavHost; variable activity. */
public class ActivityDynamicBinding extends ViewsBinding {
    public final View back;
    public final TextView title;
    public final View dynamicContainer;
    private DynamicActivity activity;

    public ActivityDynamicBinding(@Nullable Object component, View root) {
        super(component, root);
        back = root.findViewById(R.id.back);
        title = root.findViewById(R.id.title);
        dynamicContainer = root.findViewById(R.id.dynamicContainer);
        // Checks activity when the tap happens; before setActivity, or after it is set to null,
        // the tap does nothing.
        back.setOnClickListener(v -> {
            if (activity != null) {
                activity.close();
            }
        });
    }

    /**
     * Only stores the reference; nothing is rebound, since the back listener reads it on each tap.
     */
    public void setActivity(@Nullable DynamicActivity activity) {
        this.activity = activity;
    }
}
