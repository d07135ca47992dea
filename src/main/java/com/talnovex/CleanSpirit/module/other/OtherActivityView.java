/*
 * Callbacks the presenter uses to drive the file list screen: loading state, list contents and
 * refresh, and deletion progress and result.
 */
package com.talnovex.CleanSpirit.module.other;

import com.talnovex.CleanSpirit.module.other.bean.OtherData;

import java.util.List;

public interface OtherActivityView {
    void showProgress();
    void hideProgress();

    void showVideoList(List<OtherData> dataArrayList);
    void refreshList();
    void onDeleteProgress(int progress);
    void onDeleteOver(long deleteSize, List<String> failedList);
}
