/*
 * Stands in for MaterialViewPager (com.github.florent37:materialviewpager, the app's patched fork),
 * which no registry serves: a ViewPager under a toolbar and a page-title strip, over a header
 * that shows the current page's HeaderDesign (colour and image) and, as in the fork, the memory
 * and storage gauges and the notice row (layout material_view_pager_header). The lists of the
 * pages leave room for the header (MaterialViewPagerHeaderDecorator) and move it as they scroll.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.talnovex.CleanSpirit.R;

public class MaterialViewPager extends FrameLayout {

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /** The strip of page titles; a tap on a title opens its page. */
    public static class TitleStrip extends LinearLayout {
        TitleStrip(Context context) {
            super(context);
        }

        public void setViewPager(ViewPager pager) {
            removeAllViews();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                TextView tab = new TextView(getContext());
                tab.setText(pager.getAdapter().getPageTitle(i));
                int page = i;
                tab.setOnClickListener(v -> pager.setCurrentItem(page));
                addView(tab);
            }
        }
    }

    private final View header;
    private final ViewPager viewPager;
    private final Toolbar toolbar;
    private final TitleStrip titleStrip;
    private Listener listener;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.material_view_pager_header, this, false);
        addView(header);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(context);
        titleStrip = new TitleStrip(context);
        bar.addView(toolbar);
        bar.addView(titleStrip);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyHeaderChanged();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        notifyHeaderChanged();
    }

    /** Shows the header design of the current page. */
    public void notifyHeaderChanged() {
        HeaderDesign design = listener == null ? null : listener.getHeaderDesign(viewPager.getCurrentItem());
        if (design != null) {
            header.setBackgroundColor(ContextCompat.getColor(getContext(), design.getColorRes()));
            ((ImageView) header.findViewById(R.id.header_image)).setImageResource(design.getImageRes());
        }
    }

    public void setMemoryInfo(int progress, String info) {
        ((ProgressBar) header.findViewById(R.id.memory_progress)).setProgress(progress);
        ((TextView) header.findViewById(R.id.memory_text)).setText(info);
    }

    public void setStorageInfo(int progress, String info) {
        ((ProgressBar) header.findViewById(R.id.storage_progress)).setProgress(progress);
        ((TextView) header.findViewById(R.id.storage_text)).setText(info);
    }

    /** Moves the header down by dy pixels (the list above it got shorter), at most back to its place. */
    public void scrolledHead(int dy) {
        header.setTranslationY(Math.min(0, header.getTranslationY() + dy));
    }

    /** The room the first list item leaves for the header. */
    public int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    /** Moves the header with the list: {@code top} is where the first item's room for it starts. */
    public void followList(int top) {
        header.setTranslationY(Math.max(-getHeaderHeight(), Math.min(0, top)));
    }
}
