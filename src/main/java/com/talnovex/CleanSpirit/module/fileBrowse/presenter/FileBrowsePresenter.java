/*
 * Loads one folder's children from the indexed file_model.db in pages, turns them into FolderModel
 * rows for the view, and then enriches those rows on a background thread. intoFolder and
 * loadMoreFolder query the database off the main thread and deliver their results on the main
 * thread. calculateFolderSize then walks the same list, labelling app folders, detecting file
 * types, recording large images and videos in media.db and posting progress over EventBus. The
 * delete methods hand paths to Cleaner on the thread pool. onDestroy nulls the shared view
 * reference, so each view callback checks it first.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.ddidda.detect.LogUtils;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.appPath.PathApp;
import com.talnovex.CleanSpirit.module.appPath.bean.PathAppInfo;
import com.talnovex.CleanSpirit.module.appPath.bean.PathStatus;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;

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
    /**
     * Rows fetched per page; offset 30, for example, fetches rows 31 to 60 of the size-sorted
     * list.
     */
    public static final int PAGE_SIZE = 30;
    private static final String TAG = "FilePresenter";
    IView view;
    /**
     * Current size-scan worker, replaced on each calculateFolderSize call.
     */
    private ScanFolderThread scanThread = null;
    /**
     * Installed packages, fetched by the first scan that finds this field null.
     */
    private List<PackageInfo> packages;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Sum of sizes for the folder last opened by intoFolder, in the database's units; it is
     * multiplied by 1024 before it reaches the view.
     */
    private long totalSize = 0;
    /**
     * Root prefix stripped from directory paths before the app lookup in updateModel;
     * setStoragePath can replace it.
     */
    private String storagePath = SdCardUtils.getSDCardPath();

    public FileBrowsePresenter(IView view) {
        this.view = view;
    }

    /**
     * Drops the view so that late callbacks are ignored, and disposes pending database and network
     * subscriptions.
     */
    public void onDestroy() {
        view = null;
        compositeDisposable.clear();
    }

    /**
     * Returns true for an empty list, since no item in it is unchecked.
     */
    public boolean isAllCheck(List<FolderModel> list) {
        for (FolderModel folderModel : list) {
            if (!folderModel.isCheck()) return false;
        }
        return true;
    }

    public void unCheckAll(List<FolderModel> list) {
        for (FolderModel folderModel : list) {
            folderModel.setCheck(false);
        }
    }

    /**
     * Wraps a single path in a list and deletes it on the thread pool. Progress and the result go
     * to the view from whatever thread Cleaner calls back on, and white-list skips are broadcast
     * as a SkipWhiteEvent.
     */
    public void deleteFolder(String path) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path);

        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet ret = Cleaner.instance().deleteFolder(pathList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int number) {
                    if (view != null) {
                        view.cleaningNum(number);
                    }
                }

                @Override
                public void onFinish(long size, List<String> deletePathList) {
                    if (view != null) {
                        view.cleanOver(size, deletePathList);
                    }
                }
            });
            // Posted only when something was skipped, so listeners never see a zero count.
            if (ret.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

    /**
     * Same flow as deleteFolder, but it goes through Cleaner.deleteFile with its extra flag set to
     * true.
     */
    public void deleteFile(String path) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path);

        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet ret = Cleaner.instance().deleteFile(pathList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int number) {
                    if (view != null) {
                        view.cleaningNum(number);
                    }
                }

                @Override
                public void onFinish(long size, List<String> deletePathList) {
                    if (view != null) {
                        view.cleanOver(size, deletePathList);
                    }
                }
            }, true);

            if (ret.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

    /**
     * Deletes many paths in one call, with the same callbacks and skip reporting as deleteFolder.
     */
    public void deletePath(List<String> pathList) {
        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet ret = Cleaner.instance().deletePath(pathList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int number) {
                    if (view != null) {
                        view.cleaningNum(number);
                    }
                }

                @Override
                public void onFinish(long size, List<String> deletePathList) {
                    if (view != null) {
                        view.cleanOver(size, deletePathList);
                    }
                }
            }, true);
            if (ret.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    /**
     * Loads the first page of a folder's children together with the folder's total size, then
     * hands both to the view on the main thread.
     */
    public void intoFolder(String path, int offset) {
        Observable<ArrayList<FolderModel>> observable = Observable.create(emitter -> {
            MyLog.d(TAG, "getCurrentPath begin");
            List<FileModel> list = getCurrentPath(path, offset);
            MyLog.d(TAG, "getCurrentPath end");
            // The total comes from the database rather than from the page, so it covers children
            // beyond the first 30.
            totalSize = SqLiteProxy.instance().queryLong("file_model.db", "select sum(size) from file_model where parent=?", new String[]{path});
            // A null query result emits nothing, so the view is not called.
            if (list != null) {
                ArrayList<FolderModel> folders = new ArrayList<>();
                initFolderModel(list, folders);
                MyLog.d(TAG, "getCurrentPath updateModel: " + list.size());
                emitter.onNext(folders);
            }
        });
        // Errors are only logged; the view gets no failure callback.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(folderModels -> {
                    if (view != null) {
                        view.onScanFolderOver(folderModels, totalSize * 1024);
                    }
                }, throwable -> MyLog.d(TAG, "intoFolder error " + throwable.getMessage())));
    }

    /**
     * Children whose files are gone are removed from the index and left out. Directories take the
     * indexed size times 1024, while files take their real length in bytes; an indexed size of
     * 512, for example, becomes 524288.
     */
    private void initFolderModel(List<FileModel> list, ArrayList<FolderModel> folders) {
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i).getPath());
            if (!file.exists()) {
                Cleaner.instance().removeFileModel(list.get(i).getPath());
            } else if (file.isDirectory()){
                folders.add(new FolderModel(file.getAbsolutePath(), file.lastModified(), FileType.FOLDER, null, null, list.get(i).getSize() * 1024));
            } else {
                folders.add(new FolderModel(file.getAbsolutePath(), file.lastModified(), FileType.OTHER, null, null, file.length()));
            }
        }
    }

    /**
     * Same as intoFolder but for later pages: it leaves totalSize untouched and appends rows
     * through onLoadMore.
     */
    public void loadMoreFolder(String path, int offset) {
        Observable<ArrayList<FolderModel>> observable = Observable.create(emitter -> {
            MyLog.d(TAG, "getCurrentPath begin");
            List<FileModel> list = getCurrentPath(path, offset);
            MyLog.d(TAG, "getCurrentPath end");
            if (list != null) {
                ArrayList<FolderModel> folders = new ArrayList<>();
                initFolderModel(list, folders);
                MyLog.d(TAG, "getCurrentPath updateModel: " + list.size());
                emitter.onNext(folders);
            }
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(folderModels -> {
                    if (view != null) {
                        view.onLoadMore(folderModels);
                    }
                }, throwable -> MyLog.d(TAG, "intoFolder error " + throwable.getMessage())));
    }

    /**
     * Returns the children of path, largest first, starting at offset for PAGE_SIZE rows; offset
     * 60, for example, gives rows 61 to 90.
     */
    private List<FileModel> getCurrentPath(String path, int offset) {
        return SqLiteProxy.instance().query("file_model.db", "select * from file_model where parent=? order by size desc limit ?, ?", new String[]{path, String.valueOf(offset), String.valueOf(PAGE_SIZE)}, FileModel.class);
    }

    /**
     * Any running scan is flagged to stop before a fresh one starts. The old thread exits at its
     * next item boundary.
     */
    public void calculateFolderSize(List<FolderModel> list) {
        if (scanThread == null || scanThread.isStop) {
            scanThread = new ScanFolderThread(list);
        } else {
            scanThread.setStop(true);
            scanThread = new ScanFolderThread(list);
        }
        scanThread.start();
    }

    public void stopCalculateSize() {
        if (scanThread != null) {
            scanThread.setStop(true);
        }
    }

    /**
     * Walks the list in order, enriching each model and posting progress and per-item events. A
     * stopped scan returns without posting the final CalculateFolderOverEvent.
     */
    private class ScanFolderThread extends Thread {
        private volatile boolean isStop = false;
        private final List<FolderModel> list;

        private ScanFolderThread(List<FolderModel> list) {
            this.list = list;
        }

        private void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            // Held as a float so that i / size gives a fraction; item 15 of 30, for example,
            // reports 0.5.
            float size = list.size();
            if (packages == null) {
                // Serialises the package-manager query between scan threads.
                synchronized (MyApplication.class) {
                    packages = MyApplication.getContext().getPackageManager().getInstalledPackages(0);
                }
            }

            for (int i = 0; i < list.size(); i++) {
                if (isStop) {
                    isStop = false;
                    return;
                }
                EventBus.getDefault().post(new ScanProgressEvent(i / size));

                FolderModel model = list.get(i);
                boolean exists = true;
                // Any exception counts as the file being gone.
                try {
                    exists = updateModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    exists = false;
                }
                if (!exists) {
                    list.remove(i);
                    i--;
                }

                // Resets the shared contain-type state in SdCardUtils before this model is
                // classified; only models over 1 MiB get the deeper check.
                SdCardUtils.retContainType();
                if (model.getSize() > 1024 * 1024) {
                    SdCardUtils.dealWithType2(model.getPath());
                }
                // Copies the classification result onto the model.
                model.setContainType(SdCardUtils.containType());
                EventBus.getDefault().post(new FolderSizeEvent(i, 0L));
            }
            EventBus.getDefault().post(new CalculateFolderOverEvent());

            super.run();
        }
    }

    /**
     * Returns false only when the path no longer exists. Directories below storagePath get app
     * names, icons and status from PathApp, and other existing paths get a detected FileType. With
     * the root /storage/emulated/0, for example, /storage/emulated/0/DCIM is looked up as DCIM.
     */
    private boolean updateModel(FolderModel model) {
        File file = new File(model.getPath());
        if (file.exists() && file.isDirectory() && file.getAbsolutePath().length() > storagePath.length()) {
            // The +1 skips the separator after the root.
            String path = file.getAbsolutePath().substring(storagePath.length() + 1);

            PathAppInfo info = PathApp.instance().pathAppInfo(path);
            if (info != null) {
                // Installed apps supply both icons and names, uninstalled ones supply names only,
                // and unknown ones supply a single description.
                if (PathStatus.INSTALL.equals(info.getPathStatus())) {
                    model.setAppIcon(info.getIconList());
                    model.setAppName(info.getAppNameList());
                } else if (PathStatus.UNINSTALL.equals(info.getPathStatus())) {
                    model.setAppName(info.getAppNameList());
                } else if (PathStatus.UNKNOWN.equals(info.getPathStatus())) {
                    model.setAppName(Collections.singletonList(info.getDes()));
                }
                model.setPathStatus(info.getPathStatus());
            }
        } else if (file.exists()) {
            model.setType(initFileType(model, FileUtils.getFileType(file)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only OTHER types are detected again. Images over 100 KiB and videos over 1 MiB are logged to
     * media.db with their size in KiB, and their parent folder is reported to the server. A
     * 250000-byte image, for example, is stored with size 244.
     */
    private FileType initFileType(FolderModel model, FileType fileType) {
        if (fileType.equals(FileType.OTHER)) {
            fileType = FileUtils.detectType(model.getPath());
            if (fileType == FileType.IMAGE && model.getSize() > 100 * 1024) { // 只想要大于100KB的文件
                postPathMedia(StringUtils.getParent(model.getPath()), 0);
                SqLiteProxy.instance().execSql("media.db", "insert into media(type, size, path) values(?,?,?)", new Object[]{FileType.IMAGE.ordinal(), model.getSize() / 1024, model.getPath()});
            } else if (fileType == FileType.VIDEO && model.getSize() > 1 * 1024 * 1024) {
                postPathMedia(StringUtils.getParent(model.getPath()), 1);
                SqLiteProxy.instance().execSql("media.db", "insert into media(type, size, path) values(?,?,?)", new Object[]{FileType.VIDEO.ordinal(), model.getSize() / 1024, model.getPath()});
            }
        }
        return fileType;
    }

    /**
     * Sends the parent folder and the media type (0 for image, 1 for video) as JSON through
     * rsaPost, and only logs the reply. Empty paths are not sent, nor are paths that start with
     * tencent (in any case) and contain image2.
     */
    private void postPathMedia(String path, int type) {
        if (path == null || path.isEmpty()) return;
        if (path.toLowerCase().startsWith("tencent") && path.contains("image2")) return;
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("mediaType", type);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://cleaner-server.example/cleaner-app/folder/pathMedia", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).subscribe(baseRet ->
                        MyLog.d(TAG, "postPathMedia: " + baseRet.getMsg()),
                throwable -> MyLog.d(TAG, "postPathMedia error: " + LogUtils.getStackTrace(throwable))));
    }
}
