/*
 * Drives the file browser screen. It pages a folder's children out of the file_model database,
 * scans the loaded entries on a background thread to attach app and media info, and deletes paths
 * through Cleaner. Database reads run on the shared pool through RxJava and reach the IView on the
 * main thread. Deletions and the scan thread call the view or post EventBus events straight from
 * their worker threads. Every view call checks for null because onDestroy detaches the view while
 * work may still run.
 */
package com.talnovex.clean.module.fileBrowse.presenter;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.ddidda.detect.LogUtils;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.appPath.bean.PathAppInfo;
import com.talnovex.clean.module.appPath.bean.PathStatus;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;
import com.talnovex.clean.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.clean.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.clean.module.fileBrowse.view.IView;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FileBrowsePresenter {
    private static final String TAG = "FilePresenter";

    public static final int PAGE_SIZE = 30;
    private ScanFolderThread scanThread = null;
    private IView view;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Written by intoFolder on a pool thread and read by its main-thread subscriber, so it holds
     * the sum from the latest folder query.
     */
    private long totalSize = 0;
    private List<PackageInfo> packages;
    /**
     * Prefix that updateModel strips to build the relative paths PathApp looks up; setStoragePath
     * replaces it.
     */
    private String storagePath = SdCardUtils.getSDCardPath();

    public FileBrowsePresenter(IView view) {
        this.view = view;
    }

    /**
     * Clears the view first so callbacks from work still running are dropped, then disposes
     * pending queries and media reports.
     */
    public void onDestroy() {
        view = null;
        compositeDisposable.clear();
    }

    /**
     * Returns true for an empty list, since no unchecked item is found.
     */
    public boolean isAllCheck(List<FolderModel> list) {
        for (FolderModel item : list) {
            if (!item.isCheck()) {
                return false;
            }
        }
        return true;
    }

    public void unCheckAll(List<FolderModel> list) {
        for (FolderModel item : list) {
            item.setCheck(false);
        }
    }

    /**
     * Deletes the single path on the thread pool and forwards progress and completion to the view
     * from that worker. If Cleaner skipped any items, it then posts a SkipWhiteEvent with their
     * count and size.
     */
    public void deleteFolder(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet cleanRet = Cleaner.instance().deleteFolder(paths, new OnCleanFolderListener() {
                @Override
                public void onProgress(int num) {
                    if (view != null) {
                        view.cleaningNum(num);
                    }
                }

                @Override
                public void onFinish(long totalSize, List<String> paths) {
                    if (view != null) {
                        view.cleanOver(totalSize, paths);
                    }
                }
            });
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }

    public void deleteFile(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet cleanRet = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener() {
                @Override
                public void onProgress(int num) {
                    if (view != null) {
                        view.cleaningNum(num);
                    }
                }

                @Override
                public void onFinish(long totalSize, List<String> paths) {
                    if (view != null) {
                        view.cleanOver(totalSize, paths);
                    }
                }
            }, true);
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }

    /**
     * Same callbacks and skip reporting as the single-path deletes, but over a whole list at once.
     */
    public void deletePath(List<String> path) {
        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet cleanRet = Cleaner.instance().deletePath(path, new OnCleanFolderListener() {
                @Override
                public void onProgress(int num) {
                    if (view != null) {
                        view.cleaningNum(num);
                    }
                }

                @Override
                public void onFinish(long totalSize, List<String> paths) {
                    if (view != null) {
                        view.cleanOver(totalSize, paths);
                    }
                }
            }, true);
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }


    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    /**
     * Loads one page of a folder's children together with the folder's total size and hands both
     * to onScanFolderOver. A null query result emits nothing, so the view gets no callback, and
     * errors are only logged.
     */
    public void intoFolder(String folderPath, int offset) {
        Observable<ArrayList<FolderModel>> observable = Observable.create(emitter -> {
            MyLog.d(TAG, "getCurrentPath begin");
            List<FileModel> updateModel = getCurrentPath(folderPath, offset);
            MyLog.d(TAG, "getCurrentPath end");
            totalSize = SqLiteProxy.instance().queryLong("file_model.db", "select sum(size) from file_model where parent=?", new String[]{folderPath});
            if (updateModel != null) {
                ArrayList<FolderModel> list = new ArrayList<>();
                initFolderModel(updateModel, list);
                MyLog.d(TAG, "getCurrentPath updateModel: " + updateModel.size());
                emitter.onNext(list);
            }
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(re -> {
            if (view != null) {
                // The database sum is multiplied by 1024 here, the same scaling initFolderModel
                // applies to directory rows.
                view.onScanFolderOver(re, totalSize * 1024);
            }
        }, e -> {
            MyLog.d(TAG, "intoFolder error " + e.getMessage());
        }));
    }

    /**
     * Turns rows into entries in query order. A row whose path no longer exists is removed from
     * the database and skipped, so the list can be shorter than a page. Directories take the
     * stored size times 1024, while files take their length from disk and start as OTHER until the
     * scan types them.
     */
    private void initFolderModel(List<FileModel> updateModel, ArrayList<FolderModel> fModelList) {
        for (int i = 0; i < updateModel.size(); i++) {
            File file = new File(updateModel.get(i).getPath());
            if (!file.exists()) {
                Cleaner.instance().removeFileModel(updateModel.get(i).getPath());
            } else if (file.isDirectory()) {
                fModelList.add(new FolderModel(file.getAbsolutePath(), file.lastModified()
                        , FileType.FOLDER, null, null, updateModel.get(i).getSize() * 1024));
            } else {
                fModelList.add(new FolderModel(file.getAbsolutePath(), file.lastModified(), FileType.OTHER, null, null, file.length()));
            }
        }
    }

    /**
     * Same query and conversion as intoFolder without the size sum, with the page delivered to
     * onLoadMore.
     */
    public void loadMoreFolder(String folderPath, int offset) {
        Observable<ArrayList<FolderModel>> observable = Observable.create(emitter -> {
            MyLog.d(TAG, "getCurrentPath begin");
            List<FileModel> updateModel = getCurrentPath(folderPath, offset);
            MyLog.d(TAG, "getCurrentPath end");
            if (updateModel != null) {
                ArrayList<FolderModel> list = new ArrayList<>();
                initFolderModel(updateModel, list);
                MyLog.d(TAG, "getCurrentPath updateModel: " + updateModel.size());
                emitter.onNext(list);
            }
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(re -> {
            if (view != null) {
                view.onLoadMore(re);
            }
        }, e -> {
            MyLog.d(TAG, "intoFolder error " + e.getMessage());
        }));
    }

    /**
     * Skips offset rows of the largest-first ordering, so offset 30 with PAGE_SIZE 30 returns rows
     * 31 to 60.
     */
    private List<FileModel> getCurrentPath(String folderPath, int offset) {
        return SqLiteProxy.instance().query("file_model.db", "select * from file_model where parent=? order by size desc limit ?, ?", new String[]{folderPath, String.valueOf((offset)), String.valueOf(FileBrowsePresenter.PAGE_SIZE)}, FileModel.class);
    }

    /**
     * Either way a fresh thread starts over the given list. A tracked thread that is not yet
     * flagged is first told to stop at its next loop check.
     */
    public void calculateFolderSize(List<FolderModel> folderList) {
        if (scanThread == null || scanThread.isStop) {
            scanThread = new FileBrowsePresenter.ScanFolderThread(folderList);
        } else {
            scanThread.setStop(true);
            scanThread = new FileBrowsePresenter.ScanFolderThread(folderList);
        }
        scanThread.start();
    }

    public void stopCalculateSize() {
        if (scanThread != null) {
            scanThread.setStop(true);
        }
    }


    /**
     * Returns false only when the path is gone, which makes the scan drop the entry. Only a
     * directory with a path longer than storagePath gets app info. Anything else that exists goes
     * through the file-typing branch.
     */
    private boolean updateModel(FolderModel folderModel) {
        File file = new File(folderModel.getPath());
        if (file.exists() && file.isDirectory() && file.getAbsolutePath().length() > storagePath.length()) {
            // Skips the prefix plus one separator, so storagePath /sdcard and path /sdcard/abc/def
            // give abc/def.
            String substring = file.getAbsolutePath().substring(storagePath.length() + 1);
            PathAppInfo pathAppInfo = PathApp.instance().pathAppInfo(substring);
            // An installed app gives icons and names, an uninstalled one gives names only, and an
            // unknown one gives its description as a single name. The status is stored whenever a
            // match is found.
            if (pathAppInfo != null) {
                if (PathStatus.INSTALL.equals(pathAppInfo.getPathStatus())) {
                    folderModel.setAppIcon(pathAppInfo.getIconList());
                    folderModel.setAppName(pathAppInfo.getAppNameList());
                } else if (PathStatus.UNINSTALL.equals(pathAppInfo.getPathStatus())) {
                    folderModel.setAppName(pathAppInfo.getAppNameList());
                } else if (PathStatus.UNKNOWN.equals(pathAppInfo.getPathStatus())) {
                    folderModel.setAppName(Collections.singletonList(pathAppInfo.getDes()));
                }

                folderModel.setPathStatus(pathAppInfo.getPathStatus());
            }
        } else if (file.exists()) {
            folderModel.setType(initFileType(folderModel, FileUtils.getFileType(file)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only OTHER is re-detected from the path. An image over 102,400 bytes or a video over
     * 1,048,576 bytes is recorded in media.db with its size divided by 1024. Its parent folder is
     * also reported as media type 0 or 1.
     */
    private FileType initFileType(FolderModel folderModel, FileType type) {
        if (type.equals(FileType.OTHER)) {
            type = FileUtils.detectType(folderModel.getPath());
            if (type == FileType.IMAGE && folderModel.getSize() > 100 * 1024) {
                postPathMedia(StringUtils.getParent(folderModel.getPath()), 0);
                SqLiteProxy.instance().execSql("media.db", "insert into media(type, size, path) values(?,?,?)"
                        , new Object[]{FileType.IMAGE.ordinal(), folderModel.getSize() / 1024, folderModel.getPath()});
            } else if (type == FileType.VIDEO && folderModel.getSize() > 1024 * 1024) {
                postPathMedia(StringUtils.getParent(folderModel.getPath()), 1);
                SqLiteProxy.instance().execSql("media.db", "insert into media(type, size, path) values(?,?,?)"
                        , new Object[]{FileType.VIDEO.ordinal(), folderModel.getSize() / 1024, folderModel.getPath()});
            }
        }
        return type;
    }

    /**
     * Posts the path and media type as JSON through RsaNetworkUtils.rsaPost, and the reply or any
     * error is only logged.
     */
    private void postPathMedia(String path, int mediaType) {
        if (path == null || path.isEmpty()) {
            return;
        }
        // tencent image2 paths are not reported
        if (path.toLowerCase().startsWith("tencent") && path.contains("image2")) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("mediaType", mediaType);
        String s = JSON.toJSONString(map);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.example/cleaner-app/folder/pathMedia", s, BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).subscribe(re -> {
            MyLog.d(TAG, "postPathMedia: " + re.getMsg());
        }, e -> {
            MyLog.d(TAG, "postPathMedia error: " + LogUtils.getStackTrace(e));
        }));
    }

    /**
     * Posts a progress fraction before each entry and a FolderSizeEvent after it, and removes
     * vanished or failed entries from the shared list in place. A stopped run resets its flag and
     * returns before the completion event.
     */
    private class ScanFolderThread extends Thread {
        /**
         * Volatile so a stop set from another thread is seen inside the loop.
         */
        private volatile boolean isStop = false;
        private final List<FolderModel> list;

        private ScanFolderThread(List<FolderModel> list) {
            this.list = list;
        }

        private void setStop(boolean isStop) {
            this.isStop = isStop;
        }

        @Override
        public void run() {
            // Fixed before any removal, so item 15 of 30 reports 0.5 against the original count.
            final float total = list.size();
            if (packages == null) {
                synchronized (MyApplication.class) {
                    packages = MyApplication.getContext().getPackageManager().getInstalledPackages(0);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (isStop) {
                    isStop = false;
                    return;
                }
                EventBus.getDefault().post(new ScanProgressEvent(i / total));
                FolderModel item = list.get(i);
                boolean flag;
                try {
                    flag = updateModel(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }
                if (!flag) {
                    // Stepping i back keeps the element that shifts into slot i from being
                    // skipped.
                    list.remove(i);
                    i--;
                }
                // SdCardUtils' contain-type state is reset per entry, and only entries over
                // 1,048,576 bytes pass through dealWithType2 before the result is read.
                SdCardUtils.retContainType();
                if (item.getSize() > 1024 * 1024) {
                    SdCardUtils.dealWithType2(item.getPath());
                }
                item.setContainType(SdCardUtils.containType());
                EventBus.getDefault().post(new FolderSizeEvent(i, 0));
            }

            EventBus.getDefault().post(new CalculateFolderOverEvent());
            super.run();
        }
    }
}
