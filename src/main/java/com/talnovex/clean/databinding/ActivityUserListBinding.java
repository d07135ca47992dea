/*
 * Binds the user list screen's root view: it looks up the title text and wires the back view's
 * click to the activity that setActivity stores later.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnovex.clean.R;
import com.talnovex.clean.module.user.UserListActivity;

/** activity_user_list: back (activity.closePage()), the title, the list's NavHost; variable activity. */
public class ActivityUserListBinding extends ViewsBinding {
    public final TextView titleText;
    private UserListActivity activity;

    public ActivityUserListBinding(@Nullable Object component, View root) {
        super(component, root);
        titleText = root.findViewById(R.id.title_text);
        root.findViewById(R.id.back).setOnClickListener(v -> {
            // Clicks that come before setActivity, or after it is given null, do nothing.
            if (activity != null) {
                activity.closePage();
            }
        });
    }

    public void setActivity(@Nullable UserListActivity activity) {
        this.activity = activity;
    }
}
