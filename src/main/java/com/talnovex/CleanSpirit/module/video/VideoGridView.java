/*
 * Callbacks the video grid screen implements for save counts, delete progress and results, and
 * upload outcomes.
 */
package com.talnovex.CleanSpirit.module.video;

import java.util.List;

public interface VideoGridView {

	void onSaveNum(int total);

	void onSaveOne();

	void onSaveFinish();

	void onDeleteProgress(int progress);

	void onDeleteOver(long size, List<String> isSuccess);

	void showNoSpaceTip();

	void onUploadFinish(int n);

	void onNoFileTip();
}
