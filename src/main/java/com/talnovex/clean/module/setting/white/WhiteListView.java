/*
 * Receives the loaded white-list folder rows from its presenter.
 */
package com.talnovex.clean.module.setting.white;

import com.talnovex.clean.module.setting.white.bean.WhiteModel;

import java.util.List;

public interface WhiteListView {
    void onWhiteList(List<WhiteModel> list);
}
