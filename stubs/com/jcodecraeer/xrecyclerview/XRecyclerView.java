/*
 * Stands in for XRecyclerView (com.jcodecraeer:xrecyclerview, the app's patched fork), which no
 * registry serves: a RecyclerView that asks its LoadingListener for the next page when the list is
 * scrolled to its last item and for a refresh on refresh(), with the fork's members the app calls
 * (notifyRangeInserted, resetFootState, setFootViewNoMoreText, pausePlayback/resumePlayback).
 * The pull-down header and the footer views of the library are not drawn.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.player.VideoView2;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private boolean refreshing;
    private boolean noMore;
    private String noMoreText = "";
    private int arrowImageId;
    /** The header view of the library; this replacement has none. */
    @Nullable
    public View defaultRefreshHeaderView;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        arrowImageId = resId;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
        }
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    /** true: the last page has arrived, no more loads are asked for. */
    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setFootViewNoMoreText(String text) {
        noMoreText = text;
    }

    public String getFootViewNoMoreText() {
        return noMoreText;
    }

    /** Starts a refresh as a pull-down would: the listener reloads the first page. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null && !refreshing) {
            refreshing = true;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    /** The fork's reset of the footer after a refresh: loading more is possible again. */
    public void resetFootState() {
        loadingData = false;
        noMore = false;
    }

    public void notifyRangeInserted(int count, int start) {
        loadingData = false;
        if (getAdapter() != null) {
            getAdapter().notifyItemRangeInserted(start, count);
        }
    }

    public void notifyItemChanged(int position, Object payload) {
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position, payload);
        }
    }

    public void notifyItemChanged(int position) {
        notifyItemChanged(position, null);
    }

    public void notifyItemRemoved(int position) {
        if (getAdapter() != null) {
            getAdapter().notifyItemRemoved(position);
            getAdapter().notifyItemRangeChanged(position, getAdapter().getItemCount() - position);
        }
    }

    /** Pauses the videos of the items on screen. */
    public void pausePlayback() {
        for (int i = 0; i < getChildCount(); i++) {
            forVideos(getChildAt(i), true);
        }
    }

    public void resumePlayback() {
        for (int i = 0; i < getChildCount(); i++) {
            forVideos(getChildAt(i), false);
        }
    }

    private static void forVideos(View view, boolean pause) {
        if (view instanceof VideoView2) {
            if (pause) {
                ((VideoView2) view).pause();
            } else if (((VideoView2) view).getPlayWhenReady()) {
                ((VideoView2) view).start();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forVideos(((ViewGroup) view).getChildAt(i), pause);
            }
        }
    }

    /** Asks for the next page once the list rests on its last item. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /** The check of a rest on the last item (scrolling ends in it). */
    public void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || loadingData || noMore || refreshing) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        if (!(manager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }
}
