/*
 * Callbacks an image grid presenter uses to report save counts, single saves, delete progress and
 * totals, upload results and cloud-space or already-uploaded prompts.
 */
package com.talnovex.clean.module.image;

import java.util.List;

public interface ImageGridView {
    void onSaveNum(int num);

    void onSaveOne();

    void onSaveFinish();

    void onDeleteProgress(int progress);

    void onDeleteOver(long size, List<String> imageList);

    void showNoSpaceTip();

    void onUploadFinish(int num);

    void onNoFileTip();
}
