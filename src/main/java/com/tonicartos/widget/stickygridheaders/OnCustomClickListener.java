/*
 * Callback that reports a click at a given position.
 */
package com.tonicartos.widget.stickygridheaders;

public interface OnCustomClickListener {
    void onClickListener(int position);
}
