// Stands in for RefreshListenerAdapter of TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout):
// the listener with empty defaults; callers override what they need.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    public void onFinishRefresh() {
    }

    public void onFinishLoadMore() {
    }
}
