/*
 * Callback through which the white-list presenter hands loaded entries to the screen.
 */
package com.talnovex.CleanSpirit.module.setting.white;

import com.talnovex.CleanSpirit.module.setting.white.bean.WhiteModel;

import java.util.List;

public interface WhiteListView {
    void onWhiteList(List<WhiteModel> whiteModels);
}
