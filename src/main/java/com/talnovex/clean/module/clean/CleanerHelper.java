/*
 * Counts the clean operations in progress and buffers FileModel changes until the last one ends.
 * Calls to beginClean and endClean must be paired. When endClean brings the count to zero, the
 * parent and size of each buffered model are written to file_model.db with level 1, committed in
 * one batch, and the buffer is cleared. getFileModel and mergeFileModel read and update the buffer
 * under the same lock, so lookups see pending sizes before they reach the database.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.utils.MyLog;

import java.util.List;
import java.util.Vector;

public class CleanerHelper {
    private final String TAG = "CleanerHelper";
    /**
     * Models waiting for the final endClean; the code here reads and changes them while holding
     * the object lock.
     */
    private final Vector<FileModel> modelList = new Vector<>();
    /**
     * Number of open clean sessions; it is only read and written inside synchronized(this).
     */
    private Integer cleaningNum = 0;

    private CleanerHelper() {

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
        synchronized(this) {
            cleaningNum--;

            if (cleaningNum == 0) {
                MyLog.d(TAG, "commit file model num " + modelList.size());
                for (FileModel model : modelList) {
                    SqLiteProxy.instance().execSql(
                            "file_model.db",
                            "update file_model set level = ?, parent = ?, size = ? where path = ?",
                            new Object[]{1, model.getParent(), String.valueOf(model.getSize()), model.getPath()});   //使用复数条语句
                }
                SqLiteProxy.instance().commit("file_model.db");
                modelList.clear();
            }
        }
    }

    /**
     * Returns the buffered model for path if there is one, else the first file_model row, else
     * null; the database query runs outside the lock.
     */
    FileModel getFileModel(String path) {
        FileModel r = null;

        synchronized (this) {
            for (FileModel model : modelList) {
                if (model.getPath().equals(path)) {
                    r = model;
                    break;
                }
            }
        }

        if (r == null) {
            List<FileModel> rlist = SqLiteProxy.instance().query(
                    "file_model.db",
                    "select * from file_model where path=?",
                    new String[]{path},
                    FileModel.class);
            if (rlist != null && rlist.size() > 0) {
                r = rlist.get(0);
            }
        }

        return r;
    }

    /**
     * Adds addSize to the buffered model equal to newFile, or to newFile itself, which is then
     * buffered.
     */
    void mergeFileModel(FileModel newFile, long addSize) {
        boolean merge = false;

        synchronized (this) {
            for (FileModel oldFile : modelList) {
                // Matching uses FileModel.equals, so its rule decides which buffered model gets
                // the added size.
                if (oldFile.equals(newFile)) {
                    merge = true;
                    oldFile.setSize(oldFile.getSize() + addSize);
                    MyLog.d(TAG, "merge file model " + oldFile.getPath());
                    break;
                }
            }

            if (!merge) {
                newFile.setSize(newFile.getSize() + addSize);
                modelList.add(newFile);
            }
        }
    }

    private static class Holder {
        private static final CleanerHelper INSTANCE = new CleanerHelper();
    }
}
