/*
 * Applies a size delta to every ancestor folder of a path, then ends the clean that CleanerHelper
 * counted for it. Ancestors are buffered through CleanerHelper rather than written directly, so
 * the database update happens when the last clean ends.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.sqlite.bean.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateSizeTask implements Runnable {

    private final String TAG = UpdateSizeTask.class.getSimpleName();

    private final String folderPath;

    private final long size;

    UpdateSizeTask(String path, long size) {
        this.folderPath = path;
        this.size = size;
    }


    @Override
    public void run() {
        updateParentSize(folderPath, size);

        CleanerHelper.instance().endClean();
    }

    void updateParentSize(String path, long size) {
        List<String> parents = getParent(path);
        for (String parent : parents) {
            FileModel newModel = CleanerHelper.instance().getFileModel(parent);
            if (newModel != null) {
                MyLog.d(TAG, newModel.getPath() + ":  " + newModel.getSize() + " + (" + size + ") = " +
                        (newModel.getSize() + size));
                CleanerHelper.instance().mergeFileModel(newModel, size);
            }
        }
        MyLog.d(TAG, "");
    }

    /**
     * Lists ancestors from the nearest upward, stopping before the storage root. The root is the
     * internal SD card path, or the external one when the parent is not under the internal path.
     * Example: /sd/a/b/c.jpg with root /sd gives /sd/a/b and /sd/a. Empty or parentless paths give
     * an empty list.
     */
    private List<String> getParent(String path) {
        List<String> parents = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return parents;
        }
        String parent = new File(path).getParent();
        if (parent == null || parent.isEmpty()) {
            return parents;
        }

        String root = SdCardUtils.getSDCardPath();
        if (!parent.startsWith(SdCardUtils.getSDCardPath())) {
            root = SdCardUtils.getExtSDCardPath();
        }

        try {
            while (parent != null && !parent.equals(root)) {
                parents.add(parent);
                File file = new File(parent);
                parent = file.getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parents;
    }
}
