/*
 * Deletes files and folders chosen for cleaning and keeps two SQLite databases, file_model.db and
 * media.db, in step with the deletions. For each path, the private deleteFolder or deleteFile
 * checks existence and the white list and reports cleaned paths to a listener. Each returns a
 * CleanRet and, when something remains to delete, a task that the public methods run on a shared
 * pool of three threads. Every path opens a CleanerHelper session with beginClean, which is closed
 * here with endClean only when no task comes back. Package-level helpers cover white-list-aware
 * recursive folder removal, moving media to the trash and EventBus notifications.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.bean.CleanFileRet;
import com.talnovex.clean.module.clean.bean.CleanFolderRet;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.image.bean.DeleteImageNumEvent;
import com.talnovex.clean.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.sqlite.bean.MediaFile;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.Shell;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class Cleaner {
    private final String TAG = "Cleaner";
    /**
     * Shared by all instances. The list methods submit delete tasks here, so at most three run at
     * once.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    /**
     * Resolved once when the instance is created; isInCamera compares paths against it by prefix.
     */
    private final String CAMERA_PATH = SdCardUtils.getSDCardPath() + "/DCIM/Camera";    //相机文件夹
    /**
     * Single-thread executor that is only handed out through getUpdatePool; nothing in this class
     * submits work to it.
     */
    private final ExecutorService updatePool = Executors.newSingleThreadExecutor();

    public Cleaner() {

    }

    /**
     * Holder creates the instance on the first call here, and JVM class initialization makes that
     * creation happen only once.
     */
    public static Cleaner instance() {
        return Holder.INSTANCE;
    }

    public ExecutorService getUpdatePool() {
        return updatePool;
    }

    /**
     * Plans the deletion of one folder without removing anything itself; the returned task does
     * the removal. A missing folder is reported as cleaned with size 0 and no task. A white-listed
     * folder reports no paths and returns its stored size as held back, with no task. Stored sizes
     * are multiplied by 1024 before they go into CleanRet or onFinish.
     */
    private CleanFolderRet deleteFolder(String path, OnCleanFolderListener listener) {
        File folder = new File(path);
        if (!folder.exists()) {
            if (listener != null) {
                List<String> l = new ArrayList<>();
                l.add(path);
                listener.onFinish(0L, l);
            }
            return new CleanFolderRet(new CleanRet(0, 0, 0), null);
        }

        /*
        ** 删除操作为：
        **   1. 删除文件夹
        **   2. 删除数据库对应条目以及所有子项
        ** */

        List<String> childWhiteList = AppStatusInfo.instance().getChildWhite(path);
        // Stored folder size, read before the white-list check so it can be returned as the
        // held-back amount.
        long totalSize = SqLiteProxy.instance().queryLong("file_model.db", "select size from file_model where path = ?", new String[]{path});

        if (AppStatusInfo.instance().inWhitePath(path)) {
            if (listener != null) {
                listener.onFinish(0, new ArrayList<>());
            }
            return new CleanFolderRet(new CleanRet(1, totalSize * 1024L, 0), null);
        }

        // The 5, 30 and 50 steps reach only the listener, and the callers in this class leave
        // onProgress empty.
        int per = 0;
        if (listener != null) {
            per += 5;
            listener.onProgress(per);
        }

        long skipSize = getSkipSize(childWhiteList, "file_model.db");   //跳过删除项总体积
        if (listener != null) {
            per += 25;
            listener.onProgress(per);
        }

        // When there are white-listed children, the planned size is the folder size minus their
        // sizes minus 4, so 100 and 30 give 66. Otherwise the folder size stands.
        totalSize = skipSize > 0 ? totalSize - skipSize - 4 : totalSize;  //删除总体积

        if (listener != null) {
            List<String> l = new ArrayList<>();
            // The folder itself is reported as cleaned only when getChildWhite returned no entries
            // for it.
            if (childWhiteList.size() == 0) {
                l.add(path);
            }
            listener.onFinish(totalSize * 1024L, l);
        }

        if (listener != null) {
            per += 20;
            listener.onProgress(per);
        }

        DeleteFolderTask task = new DeleteFolderTask(
                path,
                "file_model.db",
                childWhiteList, totalSize);
        // The first value is 1 when anything was held back, the second is the held-back size and
        // the third is the planned deletion size; both sizes are scaled by 1024.
        CleanRet cleanRet = new CleanRet((skipSize > 0) ? 1 : 0, skipSize * 1024L, totalSize * 1024L);
        return new CleanFolderRet(cleanRet, task);
    }

    /**
     * Works like the folder variant, but a missing file also has its file_model rows and media row
     * removed. The white list is consulted only when checkWhiteList is true, and a path that
     * isBackup marks is not held back.
     */
    private CleanFileRet deleteFile(String path, OnCleanFolderListener listener, boolean checkWhiteList) {
        File file = new File(path);
        if (!file.exists()) {
            removeFileModel(path);
            SqLiteProxy.instance().execSql(
                    "media.db",
                    "delete from media where path = ?",
                    new String[]{path});
            if (listener != null) {
                List<String> l = new ArrayList<>();
                l.add(path);
                listener.onFinish(0L, l);
            }
            return new CleanFileRet(new CleanRet(0, 0, 0), null);
        }

        // Counts whole KiB rounded down and scales them back later, so a 3000-byte file counts as
        // 2, which is 2048 bytes.
        long fileSize = file.length() / 1024L;

        if (checkWhiteList && AppStatusInfo.instance().inWhitePath(path) && !AppStatusInfo.instance().isBackup(path)) {
            if (listener != null) {
                listener.onFinish(0, new ArrayList<>());
            }
            return new CleanFileRet(new CleanRet(1, fileSize * 1024L, 0), null);
        }

        int per = 0;
        if (listener != null) {
            per += 5;
            listener.onProgress(per);
        }

        if (listener != null) {
            per += 25;
            listener.onProgress(per);
        }

        if (listener != null) {
            List<String> l = new ArrayList<>();
            l.add(path);
            listener.onFinish(fileSize * 1024L, l);
        }

        // The task gets the size before it is scaled by 1024.
        DeleteFileTask task = new DeleteFileTask(path, fileSize);
        CleanRet cleanRet = new CleanRet(0, 0, fileSize * 1024L);
        return new CleanFileRet(cleanRet, task);
    }

    /**
     * Plans each folder in order, submits its task to POOL at once and collects every path the
     * per-folder listener reports. After the loop, the caller's listener gets the size from the
     * summed CleanRet and that list. Progress is (i + 1) / count * 100 with float division, so
     * three folders report 33, 66 and 100. An empty list only triggers onFinish, with an empty
     * list.
     */
    public CleanRet deleteFolder(List<String> folderList, OnCleanFolderListener listener) {
        CleanRet cleanRet = new CleanRet(0, 0L, 0L);
        List<String> cleanList = new ArrayList<>();  //real cleaned files
        for (int i = 0; i < folderList.size(); i++) {
            String folder = folderList.get(i);

            // The count is raised before planning. If no task comes back, endClean lowers it again
            // at once; otherwise this method leaves it raised.
            CleanerHelper.instance().beginClean();
            CleanFolderRet subRet = deleteFolder(folder, new OnCleanFolderListener() {
                @Override
                public void onProgress(int percentage) {
                }

                @Override
                public void onFinish(long cleanSize, List<String> cList) {
                    if (cList.size() > 0) {
                        cleanList.addAll(cList);
                    }
                }
            });

            cleanRet.addCleanRet(subRet.getCleanRet());
            if (subRet.getTask() != null) {
                POOL.submit(subRet.getTask());
            } else {
                CleanerHelper.instance().endClean();
            }

            int iper = (int) ((i + 1) / ((float) folderList.size()) * 100);
            if (listener != null) {
                listener.onProgress(iper);
            }
        }

        if (listener != null) {
            listener.onFinish(cleanRet.getCleanSize(), cleanList);
        }
        return cleanRet;
    }

    /**
     * Same flow as the folder-list version, for single files; handleWhiteSpace is passed on as
     * checkWhiteList.
     */
    public CleanRet deleteFile(List<String> fileList, OnCleanFolderListener listener, boolean handleWhiteSpace) {
        CleanRet callRet = new CleanRet(0, 0L, 0L);
        List<String> cleanList = new ArrayList<>();  //real cleaned files
        for (int i = 0; i < fileList.size(); i++) {
            String file = fileList.get(i);

            CleanerHelper.instance().beginClean();
            CleanFileRet subRet = deleteFile(file, new OnCleanFolderListener() {
                @Override
                public void onProgress(int percentage) {
                }

                @Override
                public void onFinish(long cleanSize, List<String> cList) {
                    if (cList.size() > 0) {
                        cleanList.addAll(cList);
                    }
                }
            }, handleWhiteSpace);

            callRet.addCleanRet(subRet.getCleanRet());
            if (subRet.getTask() != null) {
                POOL.submit(subRet.getTask());
            } else {
                CleanerHelper.instance().endClean();
            }

            int iper = (int) ((i + 1) / ((float) fileList.size()) * 100);
            if (listener != null) {
                listener.onProgress(iper);
            }
        }
        if (listener != null) {
            listener.onFinish(callRet.getCleanSize(), cleanList);
        }
        return callRet;
    }

    /**
     * delete directly
     * @param handleWhiteSpace whether files in the white list are skipped.
     */
    public CleanRet deletePath(List<String> pathList, OnCleanFolderListener listener, boolean handleWhiteSpace) {
        // Unlike the other list methods, tasks are held until every path is planned and onFinish
        // has been called. Then all folder tasks are submitted before any file task.
        CleanRet cleanRet = new CleanRet(0, 0, 0);
        List<DeleteFolderTask> folderTaskList = new ArrayList<>();  //delete folder task
        List<DeleteFileTask> fileTaskList = new ArrayList<>();  //delete file task

        List<String> cleanList = new ArrayList<>();  //real cleaned files
        for (int i = 0; i < pathList.size(); i++) {
            String p = pathList.get(i);
            File file = new File(p);
            // A path that no longer exists opens no clean session; only its file_model rows and
            // the rows under it are removed.
            if (file.exists()) {
                CleanerHelper.instance().beginClean();

                if (file.isDirectory()) {
                    CleanFolderRet subRet = deleteFolder(p, new OnCleanFolderListener() {
                        @Override
                        public void onProgress(int percentage) {
                        }

                        @Override
                        public void onFinish(long cleannSize, List<String> cList) {
                            if (cList.size() > 0) {
                                cleanList.addAll(cList);
                            }
                        }
                    });

                    cleanRet.addCleanRet(subRet.getCleanRet());
                    if (subRet.getTask() != null) {
                        folderTaskList.add(subRet.getTask());
                    } else {
                        CleanerHelper.instance().endClean();
                    }
                } else {
                    CleanFileRet subRet = deleteFile(p, new OnCleanFolderListener() {
                        @Override
                        public void onProgress(int percentage) {
                        }

                        @Override
                        public void onFinish(long cleanSize, List<String> cList) {
                            if (cList.size() > 0) {
                                cleanList.addAll(cList);
                            }
                        }
                    }, handleWhiteSpace);

                    cleanRet.addCleanRet(subRet.getCleanRet());
                    if (subRet.getTask() != null) {
                        fileTaskList.add(subRet.getTask());
                    } else {
                        CleanerHelper.instance().endClean();
                    }
                }
            } else {
                removeFileModel(p);
            }
            int iper = (int) ((i + 1) / ((float) pathList.size()) * 100);
            if (listener != null) {
                listener.onProgress(iper);
            }
        }

        if (listener != null) {
            listener.onFinish(cleanRet.getCleanSize(), cleanList);
        }
        for (DeleteFolderTask folderTask : folderTaskList) {
            POOL.submit(folderTask);
        }
        for (DeleteFileTask fileTask : fileTaskList) {
            POOL.submit(fileTask);
        }
        return cleanRet;
    }

    /**
     * Removes the path and every row whose parent is the path or lies under it, then commits.
     */
    public void removeFileModel(String path) {
        SqLiteProxy.instance().execSql("file_model.db", "delete from file_model where path = ?", new String[]{path});
        // The path goes through escapeLike so that % and _ in it match literally: for /a_b the
        // pattern is /a\_b/%, which matches parent /a_b/c but not /aXb/c. The equality test
        // catches direct children.
        SqLiteProxy.instance().execSql(
                "file_model.db",
                "delete from file_model where parent = ? or parent like ? escape '\\'",
                new String[]{path, escapeLike(path) + "/%"});

        SqLiteProxy.instance().commit("file_model.db");
    }

    /**
     * Runs the same deletes as removeFileModel but leaves the commit to the caller, so several
     * removals can share one commit.
     */
    void removeFileModelWithoutCommit(String path) {
        SqLiteProxy.instance().execSql("file_model.db", "delete from file_model where path = ?", new String[]{path});
        SqLiteProxy.instance().execSql(
                "file_model.db",
                "delete from file_model where parent = ? or parent like ? escape '\\'",
                new String[]{path, escapeLike(path) + "/%"});
    }

    /**
     * Sums the stored file_model size of each white-listed path. An empty list gives 0, which
     * makes deleteFolder keep the full folder size.
     */
    private long getSkipSize(List<String> whiteList, String db) {
        long totalSize = 0L;

        if (whiteList.size() > 0) {
            for (String path : whiteList) {
                totalSize += SqLiteProxy.instance().queryLong(
                        db,
                        "select size from file_model where path = ?",
                        new String[] {path});
                path = path.replace(SdCardUtils.getSDCardPath() + "/", "");   //delete prefix
            }
        }

        return totalSize;
    }

    /**
     * True when the media file's path starts with any white-list entry.
     */
    private boolean inWhiteList(List<String> whiteList, MediaFile file) {
        boolean has = false;

        for (String path : whiteList) {
            if (file.getPath().startsWith(path)) {
                has = true;
                break;
            }
        }

        return has;
    }

    /**
     * True when some white-list entry starts with path, that is, when path is a string prefix of
     * an entry, such as one of its ancestor folders.
     */
    private boolean containWhiteList(List<String> whiteList, String path) {
        boolean has = false;
        for (String white : whiteList) {
            if (white.startsWith(path)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Exact match only, unlike the two prefix tests above.
     */
    private boolean isWhiteList(List<String> whiteList, String path) {
        boolean has = false;
        for (String white : whiteList) {
            if (white.equals(path)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * @brief 文件能否移入回收站
     * */
    boolean canRecycle(MediaFile file) {
        // Images and videos inside CAMERA_PATH qualify. Outside it, only an image whose getSize is
        // above 1024 qualifies, so a video there never does. Word, PDF, PPT and XLS files always
        // qualify and other types never do, and in every case the file must still exist. A type
        // value outside FileType's range throws ArrayIndexOutOfBoundsException.
        boolean need = false;
        switch (FileType.values()[file.getType()]) {
            case IMAGE:
            case VIDEO:
                need = isInCamera(file.getPath());
                if (!need) {
                    //not in camera and more than 1M
                    need = file.getSize() > 1024L && file.getType() == FileType.IMAGE.ordinal();
                }
                break;

            case XLS:
            case PPT:
            case PDF:
            case WORD:
                need = true;
                break;
        }
        return new File(file.getPath()).exists() && need;
    }

    private boolean isInCamera(String path) {
        return path.startsWith(CAMERA_PATH);
    }

    /**
     * Wraps arg in single quotes and turns each ' into '\'' (close the quote, add an escaped
     * quote, reopen). So it's becomes 'it'\''s', and the shell sees one literal word.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Escapes LIKE wildcards with a backslash so the text matches literally.
     */
    public static String escapeLike(String s) {
        // Backslashes are doubled first so that the escapes added afterwards are not doubled
        // again; a_b%\ becomes a\_b\%\\.
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Walks the direct children of path in file_model. A child that is a prefix of some white
     * entry is kept, and if it is not itself white-listed, its own children are walked the same
     * way. Every other child is removed with rm -rf through Shell, and its rows and those below it
     * are dropped and committed one child at a time.
     */
    void deleteFolderWithWhite(String path, String db, List<String> whiteList) {
        List<FileModel> list = SqLiteProxy.instance()
                .query(db,
                        "select * from file_model where parent = ?",
                        new String[]{path},
                        FileModel.class);
        for (FileModel model : list) {
            if (containWhiteList(whiteList, model.getPath())) {
                if (!isWhiteList(whiteList, model.getPath())) {
                    //白名单子项
                    deleteFolderWithWhite(model.getPath(), db, whiteList);
                }
                continue;
            }

            Shell.run("rm -rf " + shellQuote(model.getPath()));
            removeFileModel(model.getPath());
        }
    }

    /**
     * Handles each media.db row under path that no white-list entry prefixes. It moves the file to
     * the trash when canRecycle allows, deletes the row, and for images and videos posts a
     * per-file event and adds the path to the returned list. Rows of other types are deleted but
     * not returned. Totals are posted once after the loop, only when non-zero, and media.db is
     * committed once.
     */
    List<String> dealWithMediaFile(String path, List<String> whiteList) {
        List<String> cleanList = new ArrayList<>();
        int picNum = 0;
        int videoNum = 0;
        List<MediaFile> allFiles = SqLiteProxy.instance()
                .query("media.db", "select * from media where path like ? escape '\\'", new String[]{escapeLike(path) + "/%"}, MediaFile.class);
        for (MediaFile file : allFiles) {
            if (inWhiteList(whiteList, file)) {
                continue;
            }

            if (canRecycle(file)) {
                FileUtils.moveToTrash(MyApplication.getContext(), file.getPath(), StringUtils.getPathFileName(file.getPath()));
            }

            // The row is removed whether or not the file went to the trash.
            SqLiteProxy.instance().execSql("media.db",
                    "delete from media where path = ?",
                    new String[]{file.getPath()});
            switch (FileType.values()[file.getType()]) {
                case IMAGE:
                    picNum++;
                    EventBus.getDefault().post(new DeleteSingeImageEvent(file.getPath()));
                    cleanList.add(file.getPath());
                    break;
                case VIDEO:
                    videoNum++;
                    EventBus.getDefault().post(new DeleteVideoEvent(file.getPath()));
                    cleanList.add(file.getPath());
                    break;
            }
        }
        if (picNum > 0) {
            EventBus.getDefault().post(new DeleteImageNumEvent(picNum));
        }

        if (videoNum > 0) {
            EventBus.getDefault().post(new DeleteVideoNumEvent(videoNum));
        }

        SqLiteProxy.instance().commit("media.db");

        return cleanList;
    }

    /**
     * Hands the paths to ImageUtils.broadcast on a ThreadPoolUtils thread and returns at once;
     * that thread reads the list later.
     */
    void broadcast(List<String> cleanList) {
        ThreadPoolUtils.getThread()
                .execute(() -> {
                    for (String str : cleanList) {
                        ImageUtils.broadcast(MyApplication.getContext(), str);
                    }
                });
    }

    /**
     * Holds the single instance that instance() returns.
     */
    private static class Holder {
        private static final Cleaner INSTANCE = new Cleaner();
    }
}
