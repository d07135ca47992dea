package com.talnovex.CleanSpirit.module.video.Presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.video.VideoGridView;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideosEvent;
import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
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

public class VideoGridPresenter {
    private final String TAG = VideoGridPresenter.class.getSimpleName();
    /**
     * May be null, and every callback checks it before use.
     */
    final VideoGridView videoGridView;
    /**
     * Holds the save and upload subscriptions so onDestroy can cancel them; delete is not tracked
     * here.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Gallery copies made by the current save run. It is cleared at the start of every save,
     * filled on the worker thread, and read in the completion callback to broadcast each new file.
     */
    private final List<String> pathList = new ArrayList<>();

    public VideoGridPresenter(VideoGridView videoGridView) {
        this.videoGridView = videoGridView;
    }

    /**
     * Clears the tracked subscriptions so no further save or upload results reach the view; work
     * handed straight to the thread pool keeps running.
     */
    public void onDestroy() {
        compositeDisposable.clear();
    }

    /**
     * Copies each item that is not already a camera file into the gallery, then broadcasts the
     * copies. The stream first emits the item count and then one 0 per item, so three items emit
     * 3, 0, 0, 0 and the view gets onSaveNum(3) followed by three onSaveOne calls. Items must be
     * VideoBean instances or the cast throws.
     */
    public void save(final List<? extends GridBean> dateList) {
        final Observable<Integer> observable = Observable.create(e -> {
            final int size = dateList.size();
            pathList.clear();
            e.onNext(size);
            for (GridBean gridBean : dateList) {
                final String path = ((VideoBean) gridBean).getPath().replace("file://", "");
                // Camera files need no copy, but they still emit a tick after a 20 ms pause so
                // progress advances for every item.
                if (!AppStatusInfo.instance().inCamera(path)) {
                    // 不是相机文件,复制到相机文件
                    final String copyPath = FileUtils.copyVideoToGallery(path);
                    final File file = new File(path);
                    final Map<String, String> eventAttr = new HashMap<>();
                    eventAttr.put("source", file.getParent());
                    // Null entries are tolerated here because the completion callback skips them.
                    pathList.add(copyPath);
                    e.onNext(0);
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    e.onNext(0);
                }
            }
            e.onComplete();
        });
        // The work runs on a pool thread and is observed on the main thread, so the view callbacks
        // run on the UI thread.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // Positive values come from the initial count; every per-item tick is 0.
                    if (count > 0) {
                        if (videoGridView != null) {
                            videoGridView.onSaveNum(count);
                        }
                    } else {
                        if (videoGridView != null) {
                            videoGridView.onSaveOne();
                        }
                    }
                }, e -> {
                }, () -> {
                    // onComplete fires only after the loop has handled every item, so pathList is
                    // complete here. Each copy is broadcast so the gallery picks it up before the
                    // view is told the save finished.
                    if (videoGridView != null) {
                        for (final String path : pathList) {
                            if (path == null) {
                                continue;
                            }
                            ImageUtils.broadcast(MyApplication.getContext(), path);
                        }
                        videoGridView.onSaveFinish();
                    }
                }));
    }

    /**
     * Deletes the selected videos and their .jpg companions on a pool thread, leaving out any path
     * still listed in wait_backup.db. Progress and the result reach the view through the cleaner's
     * listener, and the paths actually removed are posted as a DeleteVideosEvent.
     */
    public void delete(final List<? extends GridBean> dateList) {
        //删除
        ThreadPoolUtils.getThread().execute(() -> {
            // 待备份
            final List<String> waitForUploadList = SqLiteProxy.instance()
                    .queryString("wait_backup.db", "select path from wait_backup", null);
            final List<String> dList = new ArrayList<>();
            int skipNum = 0;
            MyLog.d(TAG, "waitForUploadList: " + waitForUploadList.toString());
            for (GridBean gridBean : dateList) {
                final String path = ((VideoBean) gridBean).getPath().replace("file://", "");
                // The companion path swaps ".mp4" for ".jpg", so /sdcard/v/a.mp4 gives
                // /sdcard/v/a.jpg; both are queued, the jpg first.
                final String pathJpg = path.replace(".mp4", ".jpg");
                //保留正在上传
                if (waitForUploadList.contains(path)) {
                    // Videos still waiting for backup are counted and kept on disk.
                    skipNum++;
                    continue;
                }
                // 不保留
                final Map<String, String> eventAttr = new HashMap<>();
                eventAttr.put("source", "local");
                dList.add(pathJpg);
                dList.add(path);
            }

            // deleteFile returns a CleanRet whose skip count and size feed the SkipWhiteEvent
            // below.
            final CleanRet cleanRet = Cleaner.instance().deleteFile(dList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    if (videoGridView != null) {
                        videoGridView.onDeleteProgress(progress);
                    }
                }

                @Override
                public void onFinish(long size, List<String> successList) {
                    if (videoGridView != null) {
                        videoGridView.onDeleteOver(size, successList);
                    }
                    // 通知其他地方
                    EventBus.getDefault().post(new DeleteVideosEvent(successList));
                }
            }, true);
            // 发送跳过事件
            if (cleanRet.getSkipNum() > 0) {
                // The locally held-back count is added to the cleaner's count, and the event is
                // posted only when the cleaner reports at least one skip.
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum() + skipNum, cleanRet.getSkipSize()));
            }
        });
    }

    /**
     * Asks the server whether there is cloud space for the videos not yet backed up and, if the
     * answer is code 0, queues each of them for backup. The database scan runs on a pool thread;
     * the size check goes through RsaNetworkUtils.rsaPost and its result is handled on the main
     * thread.
     */
    public void upload(List<GridBean> dateList) {
        ThreadPoolUtils.getThread().submit(() -> {
            List<String> backupList = new ArrayList<>();
            long needSize;
            // Locks dateList during the scan so other code synchronizing on the same list cannot
            // change it mid-scan.
            synchronized (dateList) {
                needSize = getFileSize(dateList, backupList);
            }
            // When nothing new needs backing up, the user gets a tip from this pool thread and no
            // request is sent.
            if (needSize == 0 || backupList.size() == 0) {
                if (videoGridView != null) {
                    videoGridView.onNoFileTip();
                }
                return;
            }
            final String openId = SqLiteProxy.instance()
                    .queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
            final Map<String, Object> params = new HashMap<>();
            // The request body carries the open_id setting and the byte total from getFileSize.
            params.put("openId", openId);
            params.put("size", needSize);
            final String url = "http://www.cloud-service.example/cleaner-app/cloud/checkSize";
            final Observable<BaseRet> baseRetObservable = RsaNetworkUtils.rsaPost(url, JSON.toJSONString(params), BaseRet.class);
            compositeDisposable.add(baseRetObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRet -> {
                        if (baseRet == null) {
                            return;
                        }
                        // Code 0 starts the upload; any other code shows the no-space tip.
                        if (baseRet.getCode() == 0) {
                            // 开始上传逻辑
                            for (GridBean video : dateList) {
                                video.setCloudTag(true);
                            }
                            for (String s : backupList) {
                                try {
                                    // Each path is recorded in AppStatusInfo and handed to the
                                    // backup service's backupFile with argument 2. This loop runs
                                    // on the main thread with a 20 ms pause per file, so 50 files
                                    // hold it for about a second.
                                    AppStatusInfo.instance().addBackup(s);
                                    ServiceProxy.instance().backupControl().backupFile(s, 2);
                                    Thread.sleep(20);
                                } catch (RemoteException | InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (videoGridView != null) {
                                videoGridView.onUploadFinish(backupList.size());
                            }
                        } else {
                            if (videoGridView != null) {
                                videoGridView.showNoSpaceTip();
                            }
                        }
                    }, e -> MyLog.d(TAG, e.getMessage())));
        });
    }

    /**
     * 从传入的列表中获取未备份的列表
     */
    private long getFileSize(List<? extends GridBean> dateList, List<String> backupList) {
        // Fills backupList, an output parameter, with the paths found in neither backuped.db nor
        // wait_backup.db and sums their sizes. If any were found, it then adds the total size
        // still queued in wait_backup.db, so the server is asked about queued plus new bytes. Two
        // queries and a 25 ms pause per item make this slow for long lists.
        long total = -1;
        for (GridBean gridBean : dateList) {
            final String path = ((VideoBean) gridBean).getPath().replace("file://", "");
            // 查找所有备份文件中是否存在此文件
            final long contains = SqLiteProxy.instance().count("backuped.db", "select count(1) from backuped where localPath = ?", new String[]{path});
            final long insert = SqLiteProxy.instance().count("wait_backup.db", "select count(1) from wait_backup where path = ?", new String[]{path});
            if (contains == 0 && insert == 0) {
                total = total + gridBean.getSize();
                backupList.add(path);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (backupList.size() > 0) {
            // 上传大小+正在上传大小
            total = total + SqLiteProxy.instance().queryLong("wait_backup.db", "select sum(size) from wait_backup", null);
        }
        return total;
    }
}
