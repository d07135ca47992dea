/*
 * Callbacks the presenter uses to drive the file list screen: loading state, delivered results,
 * redraws, and deletion progress and completion.
 */
package com.talnovex.clean.module.other;

import com.talnovex.clean.module.other.bean.OtherData;

import java.util.List;

public interface OtherActivityView {
    void showProgress();

    void hideProgress();

    void showVideoList(List<OtherData> list);

    void refreshList();

    void onDeleteProgress(int num);

    void onDeleteOver(long deleteSize, List<String> deleteList);
}
