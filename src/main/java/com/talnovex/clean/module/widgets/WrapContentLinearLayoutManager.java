/*
 * A LinearLayoutManager that passes both constructors straight to the superclass and changes only
 * child layout, so an index error during a layout pass is logged rather than thrown out of the
 * RecyclerView.
 */
package com.talnovex.clean.module.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wrapper of {@link LinearLayoutManager}.
 * <br>Catches {@link IndexOutOfBoundsException} thrown while laying out children.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, so any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // After the trace is printed, the pass ends early and the children may stay partly
            // laid out until the next layout request.
            e.printStackTrace();
        }
    }
}
