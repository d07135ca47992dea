// Stands in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout), which no registry serves:
// a FrameLayout around a scrolling view that asks its listener for more items when the view is
// at its end (by itself with auto load-more, or on an upward drag there) and for a refresh on a
// downward drag at the top. Only the members the program calls; no pull animation or header.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private RefreshListenerAdapter listener;
    private float downY;
    private final int touchSlop;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::checkAutoLoadMore;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        this.autoLoadMore = auto;
        if (auto) {
            post(this::checkAutoLoadMore);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (!loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    /** The page asked for has arrived; the next end of the list asks again. */
    public void finishLoadmore() {
        loadingMore = false;
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void checkAutoLoadMore() {
        View content = content();
        if (autoLoadMore && enableLoadmore && content != null && content.isShown()
                && !content.canScrollVertically(1) && content.canScrollVertically(-1)) {
            startLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                View content = content();
                float dy = ev.getY() - downY;
                if (content != null) {
                    if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
                        startLoadMore();
                    } else if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                        startRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
