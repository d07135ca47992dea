/*
 * Listener for an item click with its position and view, plus a clean action.
 */
package com.talnovex.CleanSpirit.module.home.view;

import android.view.View;

//添加按钮
public interface OnItemClickListener {
    void onClick(int position, View view);

    void onClean();
}
