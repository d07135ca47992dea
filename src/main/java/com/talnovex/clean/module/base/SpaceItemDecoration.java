/*
 * Computes per-item offsets from the layout manager in use: grids split each gap between the two
 * neighbouring cells by span index, horizontal linear lists offset left, and every other manager
 * is treated as a vertical list offsetting top. The first row, column or item gets no leading
 * space.
 */
package com.talnovex.clean.module.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the items of a RecyclerView, in pixels: between the columns of a grid
 * (the gap is shared out so every cell keeps the same width), between its rows, and between the
 * items of a linear list. No space is added at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int spanCount = glm.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            // With space 12 and 3 spans the cells get start/end 0/8, 4/4 and 8/0: each loses 8
            // pixels in all, and neighbours add up to 12.
            int start = space * spanIndex / spanCount;
            int end = space - space * (spanIndex + spanSize) / spanCount;
            boolean firstLine = lookup.getSpanGroupIndex(position, spanCount) == 0;
            if (glm.getOrientation() == RecyclerView.VERTICAL) {
                outRect.set(start, firstLine ? 0 : space, end, 0);
            } else {
                // In a horizontal grid the same offsets turn: spans run top to bottom and lines
                // left to right.
                outRect.set(firstLine ? 0 : space, start, 0, end);
            }
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(position == 0 ? 0 : space, 0, 0, 0);
        } else {
            outRect.set(0, position == 0 ? 0 : space, 0, 0);
        }
    }
}
