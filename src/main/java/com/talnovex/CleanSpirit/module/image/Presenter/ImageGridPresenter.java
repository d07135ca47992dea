package com.talnovex.CleanSpirit.module.image.Presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.image.ImageGridView;
import com.talnovex.CleanSpirit.module.image.bean.CleanSkipImageEvent;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImagesEvent;
import com.talnovex.CleanSpirit.module.image.bean.UploadListEvent;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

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
    private final String TAG = ImageGridPresenter.class.getSimpleName();
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    final ImageGridView imageGridView;
    /**
     * Holds the gallery copies made by the current save. It is filled on the worker, read in the
     * completion callback on the main thread, and cleared at the start of each save.
     */
    private final List<String> pathList = new ArrayList<>();

    public ImageGridPresenter(final ImageGridView view) {
        this.imageGridView = view;
    }

    public void onDestroy() {
        compositeDisposable.clear();
    }

    public void save(final List<? extends GridBean> list) {
        Observable<Integer> save = Observable.create(emitter -> {
            int num = list.size();
            pathList.clear();
            // The first value is the item count, which the subscriber reads as the total. Each
            // later 0 marks one finished item.
            emitter.onNext(num);
            for (GridBean bean : list) {
                bean.setSelect(false);
                String path = bean.getIcon().replace("file://", "");
                // Files that the app status reports as in the camera are not copied; they are only
                // ticked off after a 20 ms pause.
                if (!AppStatusInfo.instance().inCamera(path)) {
                    String filePath = FileUtils.copyImageToGallery(path);
                    // The copy result may be null, and the completion loop skips null entries.
                    pathList.add(filePath);
                    File file = new File(path);
                    Map<String, String> umMap = new HashMap<>();
                    umMap.put("source", file.getParent());
                    emitter.onNext(0);
                } else {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(0);
                }
            }
            emitter.onComplete();
        });

        compositeDisposable.add(save.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (imageGridView != null) {
                        // Example: saving 5 images emits 5 and then 0 five times, which gives
                        // onSaveNum(5) followed by five onSaveOne calls.
                        if (integer > 0) {
                            imageGridView.onSaveNum(integer);
                        } else {
                            imageGridView.onSaveOne();
                        }
                    }
                }, throwable -> {
                }, () -> {
                    // New copies are broadcast and onSaveFinish is called only on completion. An
                    // error ends the stream through the empty handler, so neither of these
                    // happens.
                    if (imageGridView != null) {
                        for (String path : pathList) {
                            if (path == null) continue;
                            ImageUtils.broadcast(MyApplication.getContext(), path);
                        }
                        imageGridView.onSaveFinish();
                    }
                }));
    }

    /**
     * 删除所选图片，跳过等待备份的图片。
     *
     * @param list 集合
     */
    public void delete(final List<? extends GridBean> list) {
        // This runs on the pool, so the view callbacks and event posts below happen on that worker
        // thread.
        ThreadPoolUtils.getThread().execute(() -> {
            List<String> waitBackupPaths = SqLiteProxy.instance().queryString(
                    "wait_backup.db", "select path from wait_backup",
                    null);
            int skipNum = 0;
            List<String> paths = new ArrayList<>();
            for (GridBean bean : list) {
                String path = bean.getIcon().replace("file://", "");
                // Files still queued for backup are counted and left in place, and the count is
                // posted as a CleanSkipImageEvent.
                if (waitBackupPaths.contains(path)) {
                    skipNum++;
                } else {
                    paths.add(path);
                    Map<String, String> umMap = new HashMap<>();
                    umMap.put("source", "local");
                }
            }

            if (skipNum > 0) {
                EventBus.getDefault().post(new CleanSkipImageEvent(skipNum));
            }

            // The cleaner reports progress and the freed size to the view. On finish, the deleted
            // paths are also posted as a DeleteImagesEvent.
            CleanRet ret = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener() {
                @Override
                public void onProgress(int num) {
                    if (imageGridView != null) {
                        imageGridView.onDeleteProgress(num);
                    }
                }

                @Override
                public void onFinish(long freeSize, List<String> paths) {
                    if (imageGridView != null) {
                        imageGridView.onDeleteOver(freeSize, paths);
                    }
                    EventBus.getDefault().post(new DeleteImagesEvent(paths));
                }
            }, true);

            // Files the cleaner itself skipped are reported, with their count and size, in a
            // SkipWhiteEvent.
            if (ret.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

    public void upload(List<GridBean> list) {
        ThreadPoolUtils.getThread().submit(() -> {
            List<String> uploadList = new ArrayList<>();
            long size;
            // The list is locked only while sizes are summed, so other code that synchronizes on
            // it waits for that pass.
            synchronized (list) {
                size = getFileSize(list, uploadList);
            }
            // When there is nothing new to upload, onNoFileTip is called and no network request is
            // made.
            if (size == 0 || uploadList.size() == 0) {
                if (imageGridView != null) {
                    imageGridView.onNoFileTip();
                }
                return;
            }

            MyLog.d(TAG, "upload count size ok!!!");
            // The stored open id and the total size are sent for the server's space check.
            String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                    "select value from app_setting where key = ?",
                    new String[]{"open_id"});
            Map<String, Object> param = new HashMap<>();
            param.put("openId", openId);
            param.put("size", size);

            Observable<BaseRet> checkSize = RsaNetworkUtils.rsaPost("http://api.cleaner.example/cleaner-app/cloud/checkSize",
                    JSON.toJSONString(param), BaseRet.class);
            compositeDisposable.add(checkSize.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRet -> {
                        if (baseRet != null) {
                            // Code 0 means the size was accepted. Any other code shows the
                            // no-space tip, and a null reply does nothing.
                            if (baseRet.getCode() == 0) {
                                // Every bean in the passed list gets the cloud tag, while only the
                                // filtered paths are backed up.
                                for (GridBean bean : list) {
                                    bean.setCloudTag(true);
                                }
                                MyLog.d(TAG, "upload check size ok");
                                List<String> pathSet = uploadList;
                                // Backup requests are made one at a time on a worker thread. Each
                                // path is first added to the app's backup status, with a 20 ms
                                // pause between paths.
                                ThreadPoolUtils.getThread().execute(() -> {
                                    for (String path : pathSet) {
                                        try {
                                            AppStatusInfo.instance().addBackup(path);
                                            ServiceProxy.instance().backupControl().backupFile(path, 1);
                                            Thread.sleep(20L);
                                        } catch (RemoteException | InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // After the loop, the finish count and the UploadListEvent are
                                    // delivered on the main thread.
                                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                        if (imageGridView != null) {
                                            imageGridView.onUploadFinish(uploadList.size());
                                        }
                                        EventBus.getDefault().post(new UploadListEvent(uploadList));
                                    });
                                });
                            } else {
                                if (imageGridView != null) {
                                    imageGridView.showNoSpaceTip();
                                }
                            }
                        }
                    }, throwable -> {
                        MyLog.d(TAG, throwable.getMessage());
                    }));

        });

    }

    /**
     * Sums the sizes of selected files found in neither backuped.db nor wait_backup.db and adds
     * their paths to uploadList. It then adds the total size already queued.
     */
    private long getFileSize(List<? extends GridBean> list, List<String> uploadList) {
        List<String> pathList = uploadList;
        // Starts at -1, so with no new file the result stays -1 and upload stops on the empty
        // list. Example: new files of 100 and 200 bytes with 50 bytes queued give -1 + 100 + 200 +
        // 50 = 349.
        long size = -1;
        for (GridBean bean : list) {
            if (bean.isSelect()) {
                String path = bean.getIcon().replace("file://", "");
                long count = SqLiteProxy.instance().count("backuped.db",
                        "select count(1) from backuped where localPath = ?",
                        new String[]{path});
                long count1 = SqLiteProxy.instance().count("wait_backup.db",
                        "select count(1) from wait_backup where path = ?",
                        new String[]{path});
                if (count == 0 && count1 == 0) {
                    size += bean.getSize();
                    pathList.add(path);
                }

                try {
                    // Each selected bean adds a 25 ms pause after its two database lookups.
                    Thread.sleep(25L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Queued bytes are added only when at least one new file was found.
        if (pathList.size() > 0) {
            Long waitSize = SqLiteProxy.instance().queryLong("wait_backup.db",
                    "select sum(size) from wait_backup",
                    null);
            size += waitSize;
        }
        return size;
    }

}
