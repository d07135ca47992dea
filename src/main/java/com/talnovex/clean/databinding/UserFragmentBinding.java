/*
 * Gives the user screen its list view, found by id once at construction, and keeps the view model
 * the screen passes to setViewModel; like the other bindings it relies on ViewsBinding for the
 * root tag and has no bindings to run.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talnovex.clean.R;
import com.talnovex.clean.module.user.vm.UserListViewModel;

/** user_fragment: the user list; variable viewModel. */
public class UserFragmentBinding extends ViewsBinding {
    public final XRecyclerView recycleView;
    private UserListViewModel viewModel;

    public UserFragmentBinding(@Nullable Object component, View root) {
        super(component, root);
        recycleView = root.findViewById(R.id.recycle_view);
    }

    public void setViewModel(@Nullable UserListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
