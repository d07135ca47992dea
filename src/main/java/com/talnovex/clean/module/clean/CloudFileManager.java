package com.talnovex.clean.module.clean;

import com.talnovex.clean.module.clean.bean.CleanRet;

import java.util.List;

/**
 * Deletes local files the way the cleaner does (Cleaner: recycle bin, white list), for screens
 * that remove files after backing them up or on the user's request.
 */
public final class CloudFileManager {

    private static final CloudFileManager INSTANCE = new CloudFileManager();

    private CloudFileManager() {
    }

    public static CloudFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the files; callback (may be null) hears the progress and the result;
     * handleWhiteSpace true leaves files of white-listed folders.
     */
    public CleanRet deleteFiles(List<String> paths, DeleteCallbackApi callback, Boolean handleWhiteSpace) {
        return Cleaner.instance().deleteFile(paths, callback == null ? null : new OnCleanFolderListener() {
            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onFinish(long totalSize, List<String> result) {
                callback.onFinish(totalSize, result);
            }
        }, handleWhiteSpace != null && handleWhiteSpace);
    }
}
