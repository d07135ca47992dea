/*
 * Stands in for MaterialViewPagerHeaderDecorator of MaterialViewPager (the app's patched fork, not
 * served): the first item of a page's list leaves room for the header, and the header follows the
 * list as it scrolls.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPager;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {

    private static MaterialViewPager pagerOf(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof MaterialViewPager)) {
            parent = parent.getParent();
        }
        return (MaterialViewPager) parent;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        MaterialViewPager pager = pagerOf(parent);
        if (pager != null && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = pager.getHeaderHeight();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        MaterialViewPager pager = pagerOf(parent);
        if (pager == null) {
            return;
        }
        View first = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        boolean firstShown = first != null && parent.getChildAdapterPosition(first) == 0;
        pager.followList(firstShown ? parent.getLayoutManager().getDecoratedTop(first) : -pager.getHeaderHeight());
    }
}
