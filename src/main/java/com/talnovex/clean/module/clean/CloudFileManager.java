/*
 * Wraps Cleaner.deleteFile behind one shared instance. deleteFiles forwards Cleaner's progress and
 * finish reports to an optional DeleteCallbackApi and gathers the paths given at finish. It then
 * packs those paths with the CleanRet's size into a DeleteResult. DeleteResult only carries
 * values, and its list is the same object the finish listener filled.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.module.clean.bean.CleanRet;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes local files the way the cleaner does (Cleaner: recycle bin, white list), for screens
 * that remove files after backing them up or on the user's request.
 */
public final class CloudFileManager {

    /**
     * Created with the class, so getInstance always returns this one object.
     */
    private static final CloudFileManager INSTANCE = new CloudFileManager();

    private CloudFileManager() {
    }

    public static CloudFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the files; callback (may be null) hears the progress and the result;
     * handleWhiteSpace true leaves files of white-listed folders. The result counts the files
     * removed (the bytes are freed as Cleaner's tasks finish).
     */
    public DeleteResult deleteFiles(List<String> paths, DeleteCallbackApi callback, Boolean handleWhiteSpace) {
        // Filled only by onFinish below; the result's count is this list's size at the moment
        // deleteFile returns.
        List<String> removed = new ArrayList<>();
        // A null handleWhiteSpace is passed on as false, so files of white-listed folders are not
        // spared.
        CleanRet ret = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener() {
            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFinish(long totalSize, List<String> result) {
                removed.addAll(result);
                if (callback != null) {
                    callback.onFinish(totalSize, result);
                }
            }
        }, handleWhiteSpace != null && handleWhiteSpace);
        // Count and paths come from the finish report, the size from Cleaner's return value; e.g.
        // three reported paths give count 3.
        return new DeleteResult(removed.size(), ret.getCleanSize(), removed);
    }

    /** What deleteFiles removed: how many files, their bytes, and their paths. */
    public static final class DeleteResult {
        private final int count;
        private final long size;
        private final List<String> deleteFolder;

        DeleteResult(int count, long size, List<String> deleteFolder) {
            this.count = count;
            this.size = size;
            this.deleteFolder = deleteFolder;
        }

        public int getCount() {
            return count;
        }

        public long getSize() {
            return size;
        }

        public List<String> getDeleteFolder() {
            return deleteFolder;
        }
    }
}
