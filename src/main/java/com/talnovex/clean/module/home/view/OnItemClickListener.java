/*
 * Item click callback carrying the position and the clicked view, plus a separate clean action.
 */
package com.talnovex.clean.module.home.view;

import android.view.View;

public interface OnItemClickListener {

    void onClick(int position, View view);

    void onClean();
}
