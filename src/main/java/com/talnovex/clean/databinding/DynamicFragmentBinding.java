/*
 * Finds the post list view at construction and holds a view model that callers set and read back;
 * the binding itself never reads it.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talnovex.clean.R;
import com.talnovex.clean.module.widgets.dynamic.vm.DynamicViewModel;

/** dynamic_fragment: the post list; variable viewModel. */
public class DynamicFragmentBinding extends ViewsBinding {
    public final XRecyclerView recycleView;
    private DynamicViewModel viewModel;

    public DynamicFragmentBinding(@Nullable Object component, View root) {
        super(component, root);
        recycleView = root.findViewById(R.id.recycle_view);
    }

    /**
     * Stores the given model as is, null included, and getViewModel returns whatever was stored
     * last.
     */
    public void setViewModel(@Nullable DynamicViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public DynamicViewModel getViewModel() {
        return viewModel;
    }
}
