/*
 * Turns lists of paths into deletions. Each path is checked against the white list and the
 * file_model and media SQLite tables. Its reclaimable size is worked out at once and reported to
 * the caller's listener. The removal itself is packaged as a DeleteFolderTask or DeleteFileTask
 * and run on a shared three-thread pool. Paths handed to the per-item steps are bracketed by
 * CleanerHelper.beginClean, with endClean called straight away when no task is produced. The
 * package-private helpers are called back from those tasks to trash media, drop database rows,
 * remove files with rm -rf and broadcast the affected paths.
 */
package com.talnovex.CleanSpirit.module.clean;

import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.bean.CleanFileRet;
import com.talnovex.CleanSpirit.module.clean.bean.CleanFolderRet;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImageNumEvent;
import com.talnovex.CleanSpirit.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.utils.Shell;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.sqlite.bean.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class Cleaner {

    /**
     * Shared by every Cleaner call, so at most three delete tasks run at once and further
     * submissions wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    private final String TAG = Cleaner.class.getSimpleName();

    /**
     * Fixed when the singleton is built; isInCamera compares media paths against it by prefix.
     */
    private final String CAMERA_PATH =  SdCardUtils.getSDCardPath() + "/DCIM/Camera";

    /**
     * A single thread, so the UpdateSizeTask instances submitted by the delete tasks run one at a
     * time in submission order.
     */
    private final ExecutorService updatePool = Executors.newSingleThreadExecutor();



    /**
     * Holder idiom: the instance is created on the first instance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final Cleaner INSTANCE = new Cleaner();
    }

    public static Cleaner instance() {
        return Holder.INSTANCE;
    }

    public ExecutorService getUpdatePool() {
        return updatePool;
    }

    /**
     * Works out what deleting one folder would free and builds the task that does it, without
     * touching the disk. Sizes from file_model are in KB and are multiplied by 1024 for the
     * listener and the returned CleanRet. A missing folder yields zeros, a null task and the path
     * in the listener's list. A white-listed folder yields 1 as the first value with its full size
     * second, a null task and an empty listener list.
     */
    private CleanFolderRet deleteFolder(String path, final OnCleanFolderListener listener) {

        File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                List<String> result = new ArrayList<>();
                result.add(path);
                listener.onFinish(0, result);
            }

            return new CleanFolderRet(new CleanRet(0, 0, 0), null);
        }

        // Entries under path that must survive; their stored sizes are subtracted from the total,
        // and the task deletes around them.
        List<String> whiteList = AppStatusInfo.instance().getChildWhite(path);
        long totalSize = SqLiteProxy.instance().queryLong("file_model.db",
                "select size from file_model where path = ?", new String[]{path});

        if (AppStatusInfo.instance().inWhitePath(path)) {
            if (listener != null) {
                listener.onFinish(0, new ArrayList<String>());
            }

            return new CleanFolderRet(new CleanRet(1, totalSize * 1024, 0), null);
        }
        int progress = 0;
        if (listener != null) {
            // Progress steps 5, 30 and 50 go only to the listener; the public callers in this
            // class ignore them.
            progress = 5;
            listener.onProgress(progress);
        }
        long whiteSize = getSkipSize(whiteList, "file_model.db") ;

        if (listener != null) {
            progress += 25;
            listener.onProgress(progress);
        }

        if (whiteSize > 0) {
            // Example: a folder stored as 100 KB with 30 KB of white-listed entries gives 100 - 30
            // - 4 = 66 KB, reported as 67584 bytes.
            totalSize = (totalSize - whiteSize) - 4;
        }
        if (listener != null) {
            List<String> result = new ArrayList<>();
            // The folder itself is listed only when nothing under it is kept, since otherwise it
            // remains with its white-listed entries.
            if (whiteList.size() == 0) {
                result.add(path);
            }
            listener.onFinish(totalSize * 1024, result);
        }

        if (listener != null) {
            progress += 20;
            listener.onProgress(progress);
        }
        DeleteFolderTask task =  new DeleteFolderTask(path, "file_model.db", whiteList, totalSize);
        // Passes 1 as the first value only when something was skipped, with the skipped size and
        // the freed size both in bytes.
        return new CleanFolderRet(new CleanRet(whiteSize > 0 ? 1 : 0, whiteSize * 1024, totalSize * 1024), task);
    }

    /**
     * Single-file counterpart of the folder step with the same return and listener contract. A
     * missing file also has its file_model and media rows deleted. With clearWhite set, a
     * white-listed path that isBackup does not report is left alone; with it unset, the white list
     * is not consulted.
     */
    private CleanFileRet deleteFile(String path, final OnCleanFolderListener listener, boolean clearWhite) {

        File file = new File(path);
        if (!file.exists()) {
            removeFileModel(path);

            SqLiteProxy.instance().execSql("media.db", "delete from media where " +
                    "path = ?", new String[] {path});

            if (listener != null) {
                List<String> result = new ArrayList<>();
                result.add(path);
                listener.onFinish(0, result);
            }

            return new CleanFileRet(new CleanRet(0, 0, 0), null);
        }
        // Whole kilobytes, rounded down: a 5000-byte file gives 4, reported as 4096 bytes and
        // passed to the task as 4.
        long size = file.length() / 1024;

        if (clearWhite && AppStatusInfo.instance().inWhitePath(path) && !AppStatusInfo.instance().isBackup(path)) {
            if (listener != null) {
                listener.onFinish(0, new ArrayList<String>());
            }

            return new CleanFileRet(new CleanRet(1, size * 1024, 0), null);
        }

        int progress = 0;
        if (listener != null) {
            progress = 5;
            listener.onProgress(progress);
        }


        if (listener != null) {
            progress += 25;
            listener.onProgress(progress);
        }

        if (listener != null) {
            List<String> result = new ArrayList<>();
            result.add(path);
            listener.onFinish(size * 1024, result);
        }
        return new CleanFileRet(new CleanRet(0, 0, size * 1024),
                new DeleteFileTask(path, size));
    }


    /**
     * Runs the single-folder step for each path and queues its task on POOL at once, so deletions
     * may begin before the loop ends. Each path calls beginClean. When no task is produced the
     * matching endClean comes straight away; otherwise it falls to an UpdateSizeTask submitted by
     * that task. An empty list reports 0 and no paths.
     */
    public CleanRet deleteFolder(List<String> paths, OnCleanFolderListener listener) {
        CleanRet ret = new CleanRet(0, 0, 0);
        final List<String> cleanList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);


            CleanerHelper.instance().beginClean();

            CleanFolderRet folderRet = deleteFolder(path, new OnCleanFolderListener() {
                @Override
                public void onFinish(long cleanSize, List<String> result) {
                    if (result.size() > 0) {
                        cleanList.addAll(result);
                    }
                }
                @Override
                public void onProgress(int progress) {

                }
            });
            ret.addCleanRet(folderRet.getCleanRet());

            if (folderRet.getTask() != null) {
                POOL.submit(folderRet.getTask());
            } else {
                CleanerHelper.instance().endClean();
            }

            // Percentage of paths handled: with three paths the listener sees 33, 66 and 100.
            int progress = (int) (((float)(i + 1) / paths.size())* 100);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        if (listener != null) {
            listener.onFinish(ret.getCleanSize(), cleanList);
        }
        return ret;
    }

    /**
     * File counterpart of deleteFolder(List, ...), passing clearWhite through to each single-file
     * step.
     */
    public CleanRet deleteFile(List<String> paths, OnCleanFolderListener listener, boolean clearWhite) {
        CleanRet ret = new CleanRet(0, 0, 0);
        final List<String> cleanList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            CleanerHelper.instance().beginClean();

            CleanFileRet fileRet = deleteFile(path, new OnCleanFolderListener() {
                @Override
                public void onFinish(long cleanSize, List<String> result) {
                    if (result.size() > 0) {
                        cleanList.addAll(result);
                    }
                }

                @Override
                public void onProgress(int progress) {

                }
            }, clearWhite);
            ret.addCleanRet(fileRet.getCleanRet());

            if (fileRet.getTask() != null) {
                POOL.submit(fileRet.getTask());
            } else {
                CleanerHelper.instance().endClean();
            }

            int progress = (int) (((float)(i + 1) / paths.size())* 100);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        if (listener != null) {
            listener.onFinish(ret.getCleanSize(), cleanList);
        }
        return ret;
    }

    /**
     * Handles a mix of files and folders, choosing by isDirectory for each existing path. A
     * missing path only has its file_model rows removed and gets no beginClean. Tasks are held
     * back and submitted after the listener's onFinish, folder tasks first, so the caller has the
     * result before any deletion is queued.
     */
    public CleanRet deletePath(List<String> paths, OnCleanFolderListener listener, boolean clearWhite) {
        CleanRet ret = new CleanRet(0, 0, 0);

        List<DeleteFolderTask> folderTaskList = new ArrayList<>();
        List<DeleteFileTask> fileTaskList = new ArrayList<>();

        final List<String> cleanList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File file = new File(path);
            if (file.exists()) {
                CleanerHelper.instance().beginClean();

                if (file.isDirectory()) {
                    CleanFolderRet folderRet = deleteFolder(path, new OnCleanFolderListener() {
                        @Override
                        public void onFinish(long cleanSize, List<String> result) {
                            if (result.size() > 0) {
                                cleanList.addAll(result);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
                    ret.addCleanRet(folderRet.getCleanRet());

                    if (folderRet.getTask() != null) {
                        folderTaskList.add(folderRet.getTask());
                    } else {
                        CleanerHelper.instance().endClean();
                    }
                } else {
                    CleanFileRet fileRet = deleteFile(path, new OnCleanFolderListener() {
                        @Override
                        public void onFinish(long cleanSize, List<String> result) {
                            if (result.size() > 0) {
                                cleanList.addAll(result);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    }, clearWhite);
                    ret.addCleanRet(fileRet.getCleanRet());

                    if (fileRet.getTask() != null) {
                        fileTaskList.add(fileRet.getTask());
                    } else {
                        CleanerHelper.instance().endClean();
                    }
                }
            } else {
                removeFileModel(path);
            }


            int progress = (int) (((float)(i + 1) / paths.size())* 100);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        if (listener != null) {
            listener.onFinish(ret.getCleanSize(), cleanList);
        }

        for (DeleteFolderTask task : folderTaskList) {
            POOL.submit(task);
        }
        for (DeleteFileTask task : fileTaskList) {
            POOL.submit(task);
        }
        return ret;
    }

    /**
     * Removes the row and every descendant whose parent is path or lies under path + "/", then
     * commits.
     */
    public void removeFileModel(String path) {
        SqLiteProxy.instance().execSql("file_model.db",
                "delete from file_model where path = ?", new String[]{path});
        SqLiteProxy.instance().execSql("file_model.db",
                "delete from file_model where " +
                        "parent = ? or parent like ?", new String[]{path, path + "/%"});

        SqLiteProxy.instance().commit("file_model.db");
    }

    /**
     * Runs the same two deletes as removeFileModel without the commit, leaving it to the caller or
     * to a later commit on file_model.db such as the one in CleanerHelper.endClean.
     */
    void removeFileModelWithoutCommit(String path) {
        SqLiteProxy.instance().execSql("file_model.db",
                "delete from file_model where path = ?", new String[]{path});
        SqLiteProxy.instance().execSql("file_model.db",
                "delete from file_model where " +
                        "parent = ? or parent like ?", new String[]{path, path + "/%"});
    }

    /**
     * Sums the stored size, in KB, of each skipped path; an empty list gives 0.
     */
    private long getSkipSize(List<String> skipList, String dbPath) {
        long size = 0;
        if (skipList.size() > 0) {
            StringBuilder names = new StringBuilder();
            for (String skip : skipList) {
                size += SqLiteProxy.instance().queryLong(dbPath,"select size from file_model where path = ?",
                        new String[]{skip});
                names.append(skip.replace(SdCardUtils.getSDCardPath() + "/", ""));
            }
        }
        return size;
    }

    /**
     * True when the media path starts with any white entry, so the file lies inside a kept folder
     * or is itself kept.
     */
    private boolean inWhiteList(List<String> whiteList, MediaFile file) {
        for (String white : whiteList) {
            if (file.getPath().startsWith(white)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse of inWhiteList: true when some white entry starts with path, so path is that entry
     * or one of its ancestors. Example: white entry /sd/a/b and path /sd/a give true.
     */
    private boolean containWhiteList(List<String> whiteList, String path) {
        for (String white : whiteList) {
            if (white.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match only; it stops the recursion at a white entry so that entry is kept whole.
     */
    private boolean isWhiteList(List<String> whiteList, String path) {
        for (String white : whiteList) {
            if (white.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a media file is moved to the trash through FileUtils.moveToTrash before
     * deletion. The stored type is read as an ordinal into FileType. Images qualify when they are
     * in the camera folder or above the size limit, and videos only in the camera folder. PDF,
     * PPT, WORD and XLS always qualify, and any other type never does. A file that no longer
     * exists is never recyclable.
     */
    boolean canRecycle(MediaFile file) {
        boolean canRecycle = false;
        switch (FileType.values()[file.getType()]) {
            case IMAGE: {
                canRecycle = isInCamera(file.getPath());
                // images outside the camera folder are recycled when larger than 1 KB
                if (!canRecycle && file.getSize() > 1024 &&
                        file.getType() == FileType.IMAGE.ordinal()) {
                    canRecycle = true;
                }
            }
            break;
            case VIDEO:
                canRecycle = isInCamera(file.getPath());
                break;
            case PDF:
            case PPT:
            case WORD:
            case XLS:
                canRecycle = true;
                break;
        }
        if (!new File(file.getPath()).exists()) {
            canRecycle = false;
        }
        return canRecycle;
    }

    private boolean isInCamera(String path) {
        return path.startsWith(CAMERA_PATH);
    }

    /**
     * Wraps arg in single quotes and turns each embedded quote into '\'' so the shell reads it
     * literally: a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Deletes the children of path recorded in file_model while sparing white entries. A child
     * that is an ancestor of a white entry is descended into, and a child that is itself white is
     * skipped. Any other child is removed with rm -rf, and its rows are dropped with a commit
     * each. Only children present in the table are touched, so the folder and its white entries
     * remain.
     */
    void deleteFolderWithWhite(String path, String DB, List<String> whiteList) {
        List<FileModel> fileModels = SqLiteProxy.instance().query(DB,
                "select * from file_model where parent = ?", new String[] {path}, FileModel.class);

        for (FileModel fileModel : fileModels) {
            if (containWhiteList(whiteList, fileModel.getPath())) {
                if (!isWhiteList(whiteList, fileModel.getPath())) {
                    deleteFolderWithWhite(fileModel.getPath(), DB, whiteList);
                }
            } else {
                Shell.run("rm -rf " + shellQuote(fileModel.getPath()));
                removeFileModel(fileModel.getPath());
            }
        }
    }

    /**
     * Handles every media row below folderPath, at any depth, before the folder is removed.
     * Non-white entries are trashed when canRecycle allows, and their media row is deleted. Images
     * and videos are counted, announced one by one on EventBus and collected. Totals are posted
     * once per type when non-zero, and media.db is committed once. Returns the image and video
     * paths for broadcast.
     */
    List<String> dealWithMediaFile(String folderPath, List<String> whiteList) {
        // Backslash, % and _ in the folder path are escaped so LIKE matches them literally; the
        // appended /% matches everything below the folder but not the folder row itself.
        List<MediaFile> mediaFiles = SqLiteProxy.instance().query("media.db",
                "select * from media where path like ? escape '\\'", new String[] {folderPath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%"}, MediaFile.class);

        List<String> scanPathList = new ArrayList<>();

        int deleteImageNum = 0;
        int deleteVideoNum = 0;
        for (final MediaFile mediaFile : mediaFiles) {
            if (inWhiteList(whiteList, mediaFile)) {
                continue;
            }

            if (canRecycle(mediaFile)) {
                FileUtils.moveToTrash(MyApplication.getContext(), mediaFile.getPath(),
                        StringUtils.getPathFileName(mediaFile.getPath()));
            }

            SqLiteProxy.instance().execSql("media.db", "delete from media where " +
                    "path = ?", new String[] {mediaFile.getPath()});

            switch (FileType.values()[mediaFile.getType()]) {
                case IMAGE:
                    deleteImageNum++;
                    EventBus.getDefault().post(new DeleteSingeImageEvent(mediaFile.getPath()));
                    scanPathList.add(mediaFile.getPath());
                    break;
                case VIDEO:
                    deleteVideoNum++;
                    EventBus.getDefault().post(new DeleteVideoEvent(mediaFile.getPath()));
                    scanPathList.add(mediaFile.getPath());
                    break;
            }
        }
        if (deleteImageNum > 0) {
            EventBus.getDefault().post(new DeleteImageNumEvent(deleteImageNum));
        }
        if (deleteVideoNum > 0) {
            EventBus.getDefault().post(new DeleteVideoNumEvent(deleteVideoNum));
        }
        SqLiteProxy.instance().commit("media.db");

        return scanPathList;
    }

    /**
     * Runs ImageUtils.broadcast for each path on a ThreadPoolUtils thread, so the calling task
     * does not wait for it.
     */
    void broadcast(List<String> list) {
        ThreadPoolUtils.getThread().execute(()->{
            for (String path : list) {
                ImageUtils.broadcast(MyApplication.getContext(), path);
            }
        });
    }
}
