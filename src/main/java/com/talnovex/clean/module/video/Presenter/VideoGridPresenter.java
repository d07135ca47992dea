/*
 * Runs the save, delete and upload actions for a grid of videos on pool threads and reports each
 * stage back through a VideoGridView. Save copies each video to the gallery, streams progress
 * counts and then broadcasts the new paths. Delete skips files still queued for backup and hands
 * the rest, each with its matching cover image, to Cleaner. Upload first asks the server whether
 * the user's cloud space can hold the new files, then queues each one with the backup service.
 * Every Rx subscription is added to one CompositeDisposable, so calling onDestroy clears them and
 * stops any later view callbacks.
 */
package com.talnovex.clean.module.video.Presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.video.VideoGridView;
import com.talnovex.clean.module.video.bean.DeleteVideosEvent;
import com.talnovex.clean.module.video.bean.VideoBean;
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

public class VideoGridPresenter {
    private final String TAG = VideoGridPresenter.class.getSimpleName();
    private final VideoGridView videoGridView;
    /**
     * Gallery paths produced by the latest save; save clears it on its pool thread and reads it in
     * its completion handler on the main thread.
     */
    private final List<String> pathList = new ArrayList<>();
    /**
     * Holds the save and upload subscriptions so onDestroy can clear them together.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public VideoGridPresenter(VideoGridView videoGridView) {
        this.videoGridView = videoGridView;
    }

    public void onDestroy() {
        compositeDisposable.clear();
    }

    /**
     * The first value emitted is the item count and each later value is 0, so the subscriber reads
     * a positive number as the total and 0 as one more item done. For example, three videos emit
     * 3, 0, 0, 0, which gives onSaveNum(3) and then three onSaveOne calls.
     */
    public void save(List<? extends GridBean> gridList) {
        Observable<Integer> observable = Observable.create(emitter -> {
            int total = gridList.size();
            // Clears the paths left by an earlier save, so only this run's copies are broadcast at
            // the end.
            pathList.clear();
            emitter.onNext(total);
            for (GridBean gridBean : gridList) {
                String path = ((VideoBean) gridBean).getPath().replace("file://", "");
                // Videos that AppStatusInfo reports as in the camera are not copied, but they
                // still emit a step so the progress count reaches the total.
                if (AppStatusInfo.instance().inCamera(path)) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(0);
                } else {
                    String newUrl = FileUtils.copyVideoToGallery(path);
                    File file = new File(path);
                    HashMap<String, String> info = new HashMap<>();
                    info.put("source", file.getParent());
                    // The copy may return null; null entries are kept here and skipped when the
                    // paths are broadcast.
                    pathList.add(newUrl);
                    emitter.onNext(0);
                }
            }
            emitter.onComplete();
        });


        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(num -> {
                            if (num > 0) {
                                if (videoGridView != null) {
                                    videoGridView.onSaveNum(num);
                                }
                            } else {
                                if (videoGridView != null) {
                                    videoGridView.onSaveOne();
                                }
                            }
                        }, e -> {
                        },
                        () -> {
                            // Broadcasts each copied path so the new gallery files show up, and
                            // only then reports that the save finished.
                            if (videoGridView != null) {
                                for (String containPath : pathList) {
                                    if (containPath == null)
                                        continue;
                                    ImageUtils.broadcast(MyApplication.getContext(), containPath);
                                }
                                videoGridView.onSaveFinish();
                            }
                        }));

    }

    /**
     * Runs on a pool thread. The view's progress and finish callbacks arrive on whatever thread
     * Cleaner uses, which is why the activity moves them onto the UI thread itself.
     */
    public void delete(List<? extends GridBean> checkGridList) {
        ThreadPoolUtils.getThread().execute(() -> {
            CleanRet cleanRet;
            // Paths still waiting in the backup queue; videos on this list are left in place and
            // counted in skipBackupNum.
            final List<String> data = SqLiteProxy.instance().queryString("wait_backup2.db", "select path from wait_backup2", null);
            List<String> pathList = new ArrayList<>();
            MyLog.d(TAG, "waitForUploadList: " + data.toString());
            int skipBackupNum = 0;
            for (GridBean gridBean : checkGridList) {
                String path = ((VideoBean) gridBean).getPath().replace("file://", "");
                // Each video's cover image has the same path with .jpg in place of .mp4; it is
                // added just before the video so both are removed together.
                String coverPath = path.replace(".mp4", ".jpg");
                if (data.contains(path)) {
                    //不允许删除正在上传的文件
                    skipBackupNum++;
                } else {
                    HashMap<String, String> info = new HashMap<>();
                    info.put("source", "local");
                    pathList.add(coverPath);
                    pathList.add(path);
                }
            }

            //execute delete
            cleanRet = Cleaner.instance().deleteFile(pathList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    if (videoGridView != null) {
                        videoGridView.onDeleteProgress(progress);
                    }
                }

                @Override
                public void onFinish(long size, List<String> pathList) {
                    if (videoGridView != null) {
                        videoGridView.onDeleteOver(size, pathList);
                    }
                    // Posts the deleted paths so other screens can drop them; this happens whether
                    // or not a view is attached.
                    EventBus.getDefault().post(new DeleteVideosEvent(pathList));
                }

            }, true);

            // The skip event is sent only when Cleaner skipped something. Backup-queue skips are
            // added to that count, so skipping only queued files posts no event.
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum() + skipBackupNum, cleanRet.getSkipSize()));
            }
        });
    }

    public void upload(List<GridBean> checkGridList) {
        ThreadPoolUtils.getThread().submit(() -> {
            List<String> willUploadList = new ArrayList<>();
            long totalSize = 0;
            // Locks the caller's list while it is scanned, so the caller can synchronize on the
            // same list to change it safely.
            synchronized (checkGridList) {
                totalSize = getFileSize(checkGridList, willUploadList);
            }

            // Files that are all backed up or already queued leave willUploadList empty, and the
            // user is told there is nothing to upload instead of the server being asked.
            if (totalSize != 0 && willUploadList.size() != 0) {
                // Sends the stored open id and the total byte count to the server, which answers
                // with code 0 if the cloud space can hold them.
                final String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
                Map<String, Object> map = new HashMap<>();
                map.put("openId", openId);
                map.put("size", totalSize);

                Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://www.cloud-backup.example/cleaner-app/cloud/checkSize", JSON.toJSONString(map), BaseRet.class);
                compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                                    if (ret != null) {
                                        if (ret.getCode() == 0) {
                                            // Marks every checked item as in the cloud, including
                                            // ones that were skipped because they were already
                                            // backed up or queued.
                                            for (GridBean gridBean : checkGridList) {
                                                gridBean.setCloudTag(true);
                                            }
                                            // The backup calls block, so they run on a pool
                                            // thread, and the finish callback is then posted back
                                            // to the main thread.
                                            ThreadPoolUtils.getThread().execute(() -> {
                                                for (String path : willUploadList) {
                                                    try {
                                                        // The path is recorded with AppStatusInfo before the
                                                        // backup service call, within the same try block.
                                                        AppStatusInfo.instance().addBackup(path);
                                                        // Queues each file with the backup service; the
                                                        // 20 ms pause spaces out the calls, which run on
                                                        // a pool thread.
                                                        ServiceProxy.instance().backupControl().backupFile(path, 2);
                                                        Thread.sleep(20);
                                                    } catch (RemoteException | InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                                    if (videoGridView != null) {
                                                        videoGridView.onUploadFinish(willUploadList.size());
                                                    }
                                                });
                                            });
                                        } else {
                                            // Any nonzero code is treated as too little cloud
                                            // space, and the user is offered ways to free space or
                                            // buy more. A null response does nothing, and an error
                                            // is only logged.
                                            if (videoGridView != null) {
                                                videoGridView.showNoSpaceTip();
                                            }
                                        }
                                    }
                                },
                                throwable -> {
                                    MyLog.d(TAG, throwable.getMessage());
                                }));

            } else {
                if (videoGridView != null) {
                    videoGridView.onNoFileTip();
                }
            }
        });
    }

    /**
     * Adds up the sizes of the videos that appear in neither the backed-up table nor the backup
     * queue, and collects their paths into willUploadList. If any qualify, the size of everything
     * already queued is added too, so the server checks the space for the whole pending backlog.
     * Each lookup is followed by a 25 ms pause.
     */
    private long getFileSize(List<? extends GridBean> checkGridList, List<String> willUploadList) {
        long totalSize = -1;
        for (GridBean gridBean : checkGridList) {
            String path = ((VideoBean) gridBean).getPath().replace("file://", "");
            long backupedNum = SqLiteProxy.instance().count("backuped.db",
                    "select count(1) from backuped where localPath = ?",
                    new String[]{path});
            long waitNum = SqLiteProxy.instance().count("wait_backup2.db",
                    "select count(1) from wait_backup2 where path = ?",
                    new String[]{path});

            if (backupedNum == 0 && waitNum == 0) {
                totalSize += gridBean.getSize();
                willUploadList.add(path);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (willUploadList.size() > 0) {
            Long waitSize = SqLiteProxy.instance().queryLong("wait_backup2.db", "select sum(size) from wait_backup2", null);
            totalSize += waitSize;
        }

        return totalSize;
    }
}
