/*
 * Listener contract between BackupService and its client; BackupManager implements it and turns
 * each call into a bus event. Paths name the local file, and the progress values are percents.
 */
package com.talnovex.clean.module.backup;

/**
 * What BackupService tells the one client that set it (BackupBinder.setCallback) about the
 * queue: the file that starts, its compress and upload progress (percent), its end, the count
 * still waiting and the moment the queue is empty.
 */
public interface BackupCallback {

    void onUploadStart(String path);

    void onUploadSuccess(String path);

    void onUploadFail(String path);

    void onUploadProgress(String path, int progress);

    void onCompressProgress(String path, int progress);

    void onLastNum(int num);

    void onAllUploaded();
}
