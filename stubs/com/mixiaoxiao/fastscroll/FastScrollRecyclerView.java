// Stands in for com.mixiaoxiao.fastscroll.FastScrollRecyclerView (FastScroll-Everywhere, not
// served): a RecyclerView that draws a scroll thumb through its FastScrollDelegate.
package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollRecyclerView extends RecyclerView {

    private final FastScrollDelegate delegate;

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        delegate = new FastScrollDelegate(this);
    }

    public FastScrollDelegate getFastScrollDelegate() {
        return delegate;
    }

    /**
     * This stub only draws the thumb and handles no touches, so the thumb cannot be dragged; the
     * library's view scrolls its content when the thumb is dragged.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        delegate.draw(canvas, computeVerticalScrollOffset(), computeVerticalScrollExtent(), computeVerticalScrollRange());
    }
}
