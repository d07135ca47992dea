/*
 * Stands in for the sticky-layoutmanager library (com.jay.widget, not served by any registry):
 * draws the header of the section at the top of the list over the rows, pushed up by the next
 * header as it arrives.
 */
package com.jay.widget;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private RecyclerView.ViewHolder holder;
    private int holderPosition = RecyclerView.NO_POSITION;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof StickyHeaders) || parent.getChildCount() == 0) {
            return;
        }
        StickyHeaders headers = (StickyHeaders) adapter;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int header = first;
        while (header >= 0 && !headers.isStickyHeader(header)) {
            header--;
        }
        if (first == RecyclerView.NO_POSITION || header < 0) {
            return;
        }
        int type = adapter.getItemViewType(header);
        if (holder == null || holder.getItemViewType() != type) {
            holder = adapter.createViewHolder(parent, type);
            holderPosition = RecyclerView.NO_POSITION;
        }
        View view = holder.itemView;
        if (holderPosition != header) {
            adapter.bindViewHolder(holder, header);
            holderPosition = header;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // the next section's header pushes this one up
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > header && position != RecyclerView.NO_POSITION && headers.isStickyHeader(position)) {
                top = Math.min(top, child.getTop() - view.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        view.draw(c);
        c.restore();
    }
}
