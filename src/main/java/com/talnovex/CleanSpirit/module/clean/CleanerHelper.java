/*
 * Counts how many cleans are in flight and buffers the size changes they make to file_model, so
 * the table is written once when the last clean finishes. Cleaner calls beginClean per path.
 * UpdateSizeTask reads a model through getFileModel, adds a delta with mergeFileModel and then
 * calls endClean. Pending models take priority over database rows, so several updates to one
 * folder accumulate in memory before being written.
 */
package com.talnovex.CleanSpirit.module.clean;

import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;

import java.util.List;
import java.util.Vector;

public class CleanerHelper {

    private final String TAG = CleanerHelper.class.getSimpleName();

    private final Vector<FileModel> modelList = new Vector<>();
    /**
     * Guarded by this instance's monitor; incremented in beginClean and decremented in endClean.
     */
    private Integer cleaningNum = 0;

    private CleanerHelper() {
    }

    private static class Holder {
        private static final CleanerHelper INSTANCE = new CleanerHelper();
    }

    public static CleanerHelper instance() {
        return Holder.INSTANCE;
    }

    void beginClean() {
        synchronized (this) {
            cleaningNum++;
        }
    }

    void endClean() {
        synchronized (this) {
            cleaningNum--;
            // Only the last clean writes: every buffered model is stored with level 1, then one
            // commit follows and the buffer is emptied.
            if (cleaningNum == 0) {
                MyLog.d(TAG, "commit file model num " + modelList.size());
                for (FileModel model : modelList) {
                    SqLiteProxy.instance().execSql("file_model.db",
                            "update file_model set level = ?, parent = ?, size = ? where path = ?",
                            new Object[]{1, model.getParent(), String.valueOf(model.getSize()), model.getPath()});
                }
                SqLiteProxy.instance().commit("file_model.db");

                modelList.clear();
            }
        }
    }

    /**
     * Returns the buffered model when there is one, which is the same object later updates change.
     * Otherwise it returns the first database row, or null when there is none. The database query
     * runs outside the lock.
     */
    FileModel getFileModel(String path) {
        FileModel lastModel = null;
        synchronized (this) {
            for (FileModel model : modelList) {
                if (model.getPath().equals(path)) {
                    lastModel = model;
                    break;
                }
            }
        }

        if (lastModel == null) {
            List<FileModel> models = SqLiteProxy.instance().query("file_model.db",
                    "select * from file_model where path=?", new String[]{path}, FileModel.class);
            if (models != null && models.size() > 0) {
                lastModel = models.get(0);
            }
        }

        return lastModel;
    }

    /**
     * Adds mSize to the matching buffered model, found with FileModel.equals, or to newModel
     * before buffering it. Example: a row read with size 100 and a delta of -20 is buffered as 80;
     * a second delta of -10 finds it and leaves 70.
     */
    synchronized void mergeFileModel(FileModel newModel, long mSize) {
        boolean merged = false;

        for (FileModel model : modelList) {
            if (model.equals(newModel)) {
                merged = true;
                model.setSize(model.getSize() + mSize);

                MyLog.d(TAG, "merge file model " + model.getPath());

                break;
            }
        }
        if (!merged) {
            newModel.setSize(newModel.getSize() + mSize);
            modelList.add(newModel);
        }
    }

}
