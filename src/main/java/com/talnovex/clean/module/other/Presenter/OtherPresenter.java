/*
 * Loads document entries under a folder from the media database, toggles their selection and
 * deletes the selected files, reporting back to an OtherActivityView. Loading and select-all run
 * as RxJava work on the shared thread pool and deliver their results on the main thread. Deletion
 * is submitted directly to that pool. onDestroy drops the view and clears the Rx subscriptions, so
 * every callback checks mView for null first. scanOtherPath shows progress before loading, and the
 * load's success callback hides it.
 */
package com.talnovex.clean.module.other.Presenter;

import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.other.OtherActivityView;
import com.talnovex.clean.module.other.bean.OtherData;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OtherPresenter {
    private static final String TAG = "OtherPresenter";

    /**
     * Holds the load and select-all subscriptions so that onDestroy can dispose any that are still
     * pending.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private OtherActivityView mView;

    public OtherPresenter(OtherActivityView view) {
        mView = view;
    }

    /**
     * Callbacks that arrive after this see a null view and skip their UI calls. clear() disposes
     * pending work but leaves the container usable.
     */
    public void onDestroy() {
        mView = null;
        compositeDisposable.clear();
    }

    public void scanOtherPath(String path) {
        if (mView != null) {
            mView.showProgress();
            getDataFromDB(path);
        }
    }

    public void updateAllSelectStatus(final List<OtherData> childList, final boolean isSelect) {
        // Flags are flipped in place on the caller's own objects, off the main thread. The emitted
        // 0 is only a signal, and its value is ignored.
        Observable<Integer> observable = Observable.create((ObservableEmitter<Integer> emitter) -> {
            for (OtherData data : childList) {
                data.setSelect(isSelect);
            }
            emitter.onNext(0);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe((i) -> {
                            if (mView != null) {
                                mView.refreshList();
                            }
                        }, (Throwable throwable) -> {
                            MyLog.d(TAG, "updateAllSelectStatus: " + MyLog.getStackTrace(throwable));
                        }));
    }

    private void getDataFromDB(String path) {
        Observable<List<OtherData>> observable = Observable.create((ObservableEmitter<List<OtherData>> emitter) -> {
            // The LIKE argument wraps the path in wildcards, so any row whose path contains it
            // anywhere matches. For example, /sdcard/Doc matches both /sdcard/Doc/a.pdf and
            // /x/sdcard/Docs/b.xls.
            String sql = "select * from media where type between 4 and 7 and path like ?";
            List<MediaFile> mediaFileList = SqLiteProxy.instance()
                    .query("media.db", sql, new String[]{"%" + path + "%"}, MediaFile.class);
            HashMap<String, String> params = new HashMap<>();
            if (mediaFileList.size() > 20) {
                params.put("num", ">20");
            } else if (mediaFileList.size() > 5) {
                params.put("num", "5");
            } else {
                params.put("num", "0");
            }
            List<OtherData> videoDataList = new ArrayList<>();
            for (MediaFile file : mediaFileList) {
                // Backup state, modification time and name come from the file system at load time,
                // not from the database row. File.lastModified returns 0 for a file that no longer
                // exists.
                boolean isBackup = AppStatusInfo.instance().isBackup(file.getPath());
                File f = new File(file.getPath());
                // media keeps sizes in KB; the upload's cloud/checkSize takes bytes.
                videoDataList.add(new OtherData(file.getType(), file.getSize() * 1024, file.getPath(),
                        f.lastModified(), f.getName(), isBackup));
            }
            // Sorts the entries newest first, using OtherData.compareTo.
            Collections.sort(videoDataList);
            emitter.onNext(videoDataList);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<OtherData> videoDataList) -> {
                    // The view is checked again on the main thread because onDestroy may have run
                    // while the query was in progress.
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showVideoList(videoDataList);
                    }
                }, (Throwable throwable) -> {
                    MyLog.d(TAG, "updateAllSelectStatus: " + MyLog.getStackTrace(throwable));
                }));
    }

    public void delete(final List<OtherData> childList) {
        // This task is not added to compositeDisposable, so onDestroy does not cancel it. The
        // listener callbacks guard against a nulled view instead.
        ThreadPoolUtils.getThread().submit(new Runnable() {
            @Override
            public void run() {
                // Only entries flagged as selected are passed to the cleaner. An empty selection
                // still makes the call, with an empty list.
                List<String> filePathList = new ArrayList<>();
                for (OtherData data : childList) {
                    if (data.isSelect()) {
                        filePathList.add(data.getPath());
                    }
                }
                CleanRet ret = Cleaner.instance().deleteFile(filePathList, new OnCleanFolderListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (mView != null) {
                            mView.onDeleteProgress(progress);
                        }
                    }

                    @Override
                    public void onFinish(long cleanedSize, List<String> successFilePathList) {
                        // Entries whose path is in the cleaner's list of deleted paths are removed
                        // from the caller's list before the view is told, so the list holds only
                        // what remains.
                        Iterator<OtherData> iterator = childList.iterator();
                        while (iterator.hasNext()) {
                            OtherData data = iterator.next();
                            if (successFilePathList.contains(data.getPath())) {
                                iterator.remove();
                            }
                        }
                        if (mView != null) {
                            mView.onDeleteOver(cleanedSize, successFilePathList);
                        }
                    }
                }, true);
                // Files the cleaner skipped are announced on the default EventBus, together with
                // their count and size, for any subscriber.
                if (ret.getSkipNum() > 0) {
                    EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
                }
            }
        });
    }
}
