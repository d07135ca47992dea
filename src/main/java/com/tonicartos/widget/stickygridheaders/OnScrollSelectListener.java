/*
 * Callback that reports the position reached during a swipe selection.
 */
package com.tonicartos.widget.stickygridheaders;

/**
 * 滑动选择
 *
 */
public interface OnScrollSelectListener {
    void onScrollSelect(int position);
}
