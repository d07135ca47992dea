/*
 * Runs save, delete and cloud upload for a grid of images off the main thread and reports back
 * through ImageGridView. Save copies each image for which AppStatusInfo.inCamera is false into the
 * gallery and counts progress. Delete leaves out images still waiting for backup and passes the
 * rest to Cleaner. Upload sums the size of selected images not yet backed up, checks that size
 * with a server call, then queues each file with the backup service. Results also go out as
 * EventBus events, and Rx subscriptions are held in a CompositeDisposable that onDestroy clears.
 */
package com.talnovex.clean.module.image.Presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.image.ImageGridView;
import com.talnovex.clean.module.image.bean.CleanSkipImageEvent;
import com.talnovex.clean.module.image.bean.DeleteImagesEvent;
import com.talnovex.clean.module.image.bean.UploadListEvent;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ImageGridPresenter {

    private final String TAG = "ImageGridPresenter";

    /**
     * Holds the Rx subscriptions of save and upload so that onDestroy can drop them with clear.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Gallery paths copied by the latest save; cleared at the start of each save and read in its
     * completion handler on the main thread.
     */
    private final List<String> pathList = new ArrayList<>();

    /**
     * Every use below checks this for null first.
     */
    private final ImageGridView imageGridView;

    public ImageGridPresenter(ImageGridView view) {
        imageGridView = view;
    }

    public void onDestroy() {
        compositeDisposable.clear();
    }

    public void save(final List<? extends GridBean> list) {
        // The stream emits the item count first, then 0 once per item, and the subscriber tells
        // them apart by sign: a list of 4 gives 4, 0, 0, 0, 0.
        Observable<Integer> observable = Observable.create(emitter -> {
            int totalNum = list.size();
            pathList.clear();
            emitter.onNext(totalNum);
            for (GridBean gridBean : list) {
                // Each item is deselected as it is handled, whether or not it is copied.
                gridBean.setSelect(false);
                String src = gridBean.getIcon().replace("file://", "");
                if (!AppStatusInfo.instance().inCamera(src)) {

                    String target = FileUtils.copyImageToGallery(src);
                    pathList.add(target);
                    File file = new File(src);
                    Map<String, String> params = new HashMap<>();
                    params.put("source", file.getParent());
                } else {
                    // Items for which inCamera is true are not copied; they only sleep 20 ms and
                    // still count as one step.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onNext(0);
            }
            emitter.onComplete();
        });

        // Work runs on the shared thread pool and results are observed on the main thread, so the
        // view methods run there.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        i -> {
                            if (imageGridView != null) {
                                if (i > 0) {
                                    imageGridView.onSaveNum(i);
                                } else {
                                    imageGridView.onSaveOne();
                                }
                            }
                        },
                        e -> {
                        },
                        () -> {
                            // On completion each non-null path returned by copyImageToGallery is
                            // passed to ImageUtils.broadcast with the application context, and
                            // then onSaveFinish is called.
                            if (imageGridView != null) {
                                for (String path : pathList) {
                                    if (path == null) {
                                        continue;
                                    }

                                    ImageUtils.broadcast(MyApplication.getContext(), path);
                                }

                                imageGridView.onSaveFinish();
                            }
                        }
                ));
    }

    public void delete(final List<? extends GridBean> list) {
        // Runs entirely on the thread pool and is not held in compositeDisposable; the listener
        // reaches the view on whatever thread Cleaner calls it.
        ThreadPoolUtils.getThread().execute(() -> {
            // Paths still waiting for backup; this local list shadows the field used by save.
            final List<String> pathList = SqLiteProxy.instance().queryString("wait_backup2.db", "select path from wait_backup2", null);
            List<String> iconList = new ArrayList<>();
            int skipCount = 0;
            for (GridBean gridBean : list) {
                String path = gridBean.getIcon().replace("file://", "");

                // Images pending backup are left alone: with 5 items of which 2 are pending,
                // skipCount is 2 and 3 paths go to deleteFile.
                if (pathList.contains(path)) {
                    skipCount += 1;
                    continue;
                }
                iconList.add(path);

                Map<String, String> params = new HashMap<>();
                params.put("source", "local");
            }

            // Posted only when non-zero; ImageGroupActivity shows it as a toast.
            if (skipCount > 0) {
                EventBus.getDefault().post(new CleanSkipImageEvent(skipCount));
            }

            // The pathList given to onFinish comes from Cleaner, not from the query above, and is
            // forwarded both to the view and in DeleteImagesEvent.
            CleanRet cleanRet = Cleaner.instance().deleteFile(iconList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int index) {
                    if (imageGridView != null) {
                        imageGridView.onDeleteProgress(index);
                    }
                }

                @Override
                public void onFinish(long totalSize, List<String> pathList) {
                    if (imageGridView != null) {
                        imageGridView.onDeleteOver(totalSize, pathList);
                    }
                    EventBus.getDefault().post(new DeleteImagesEvent(pathList));
                }
            }, true);
            // Files that Cleaner itself skipped are announced separately with their count and
            // size.
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }

    public void upload(List<GridBean> list) {
        // The whole upload starts on the thread pool, so the database reads and the size sum stay
        // off the main thread.
        ThreadPoolUtils.getThread().submit(() -> {
            List<String> arrayList = new ArrayList<>();
            long fileSize = 0;
            // Synchronizes on the list object, so other code that locks the same list waits until
            // the scan ends.
            synchronized (list) {
                fileSize = getFileSize(list, arrayList);
            }

            // getFileSize returns -1 when nothing qualifies, so the empty path list is what stops
            // that case, and the view then gets onNoFileTip.
            if (fileSize == 0 || arrayList.size() == 0) {
                if (imageGridView != null) {
                    imageGridView.onNoFileTip();
                }
                return;
            }

            MyLog.d(TAG, "upload count size ok!!!");
            // The open_id value from app_setting is sent with the byte total as JSON through an
            // RSA post to the size check.
            String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?",
                    new String[]{"open_id"});

            Map<String, Object> map = new HashMap<>();
            map.put("openId", openId);
            map.put("size", fileSize);
            Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/checkSize", JSON.toJSONString(map), BaseRet.class);
            compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRet -> {
                        if (baseRet != null) {
                            // Code 0 accepts the size: every bean in the list gets its cloud tag
                            // and the paths are queued off the main thread. Any other code shows
                            // the no-space tip, and a null reply does nothing.
                            if (baseRet.getCode() == 0) {
                                for (GridBean gridBean : list) {
                                    gridBean.setCloudTag(true);
                                }

                                MyLog.d(TAG, "upload check size ok");
                                ThreadPoolUtils.getThread().execute(() -> {
                                    for (String path : arrayList) {
                                        // Each path is recorded in AppStatusInfo and then passed
                                        // to the backup service with 1; a RemoteException or an
                                        // interrupt is logged and the loop moves on to the next
                                        // path.
                                        try {
                                            AppStatusInfo.instance().addBackup(path);
                                            ServiceProxy.instance().backupControl().backupFile(path, 1);
                                            Thread.sleep(20);
                                        } catch (RemoteException | InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Finish is reported on the main thread with the number of
                                    // paths queued, and UploadListEvent carries the same list to
                                    // other subscribers.
                                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                        if (imageGridView != null) {
                                            imageGridView.onUploadFinish(arrayList.size());
                                        }
                                        EventBus.getDefault().post(new UploadListEvent(arrayList));
                                    });
                                });
                            } else {
                                if (imageGridView != null) {
                                    imageGridView.showNoSpaceTip();
                                }
                            }
                        }
                    }, e -> MyLog.d(TAG, e.getMessage())));
        });
    }

    /**
     * Fills pathList with selected images found in neither backuped nor wait_backup2 and returns
     * their size plus the total size already waiting. Example: eligible files of 100 and 200 bytes
     * with 50 waiting give -1 + 100 + 200 + 50 = 349; with none eligible the result stays -1.
     */
    private long getFileSize(List<? extends GridBean> list, List<String> pathList) {
        long size = -1;
        for (GridBean gridBean : list) {
            if (gridBean.isSelect()) {
                String path = gridBean.getIcon().replace("file://", "");
                long backupCount = SqLiteProxy.instance().count("backuped.db", "select count(1) from backuped where localPath = ?", new String[]{path});
                long waitCount = SqLiteProxy.instance().count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?",
                        new String[]{path});
                if (backupCount == 0 && waitCount == 0) {
                    size += gridBean.getSize();
                    pathList.add(path);
                }

                // The 25 ms sleep applies to each selected item, eligible or not, so 40 selected
                // items add about a second.
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The waiting total is added only when at least one new path was found.
        if (pathList.size() > 0) {
            long count = SqLiteProxy.instance().queryLong("wait_backup2.db", "select sum(size) from wait_backup2", null);
            size += count;
        }
        return size;
    }

}
