/*
 * Callbacks that VideoGridPresenter uses to report save progress, delete progress, upload results
 * and tips to its screen.
 */
package com.talnovex.clean.module.video;

import java.util.List;

public interface VideoGridView {
    void onSaveNum(int num);

    void onSaveOne();

    void onSaveFinish();

    void onDeleteProgress(int progress);

    void onDeleteOver(long size, List<String> pathList);

    void showNoSpaceTip();

    void onUploadFinish(int size);

    void onNoFileTip();
}
