// Stands in for com.mixiaoxiao.fastscroll.FastScrollDelegate (FastScroll-Everywhere, not served):
// the thumb a fast-scroll view draws at its right edge, at the scroll position, of the size set
// (in dp) or, with a dynamic height, as tall as the visible share of the content.
package com.mixiaoxiao.fastscroll;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class FastScrollDelegate {

    private final View view;
    private Drawable thumbDrawable;
    private int thumbWidth;
    private int thumbHeight;
    private boolean dynamicHeight = true;

    FastScrollDelegate(View view) {
        this.view = view;
        setThumbSize(8, 32);
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        view.invalidate();
    }

    /** Width and (minimum) height of the thumb, in dp. */
    public void setThumbSize(int width, int height) {
        float density = view.getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(width * density);
        thumbHeight = Math.round(height * density);
        view.invalidate();
    }

    public void setThumbDynamicHeight(boolean dynamicHeight) {
        this.dynamicHeight = dynamicHeight;
        view.invalidate();
    }

    void draw(Canvas canvas, int offset, int extent, int range) {
        if (thumbDrawable == null || range <= extent || extent <= 0) {
            return;
        }
        int height = view.getHeight();
        int thumb = dynamicHeight ? Math.max(thumbHeight, height * extent / range) : thumbHeight;
        int top = (int) ((long) (height - thumb) * offset / (range - extent));
        int right = view.getWidth();
        thumbDrawable.setBounds(right - thumbWidth, top, right, top + thumb);
        thumbDrawable.draw(canvas);
    }
}
