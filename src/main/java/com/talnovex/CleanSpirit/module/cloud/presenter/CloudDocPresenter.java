/*
 * Drives the cloud document screen: it counts and toggles selection on backup entries, deletes
 * selected entries both locally and on the server, restores files from cloud storage and searches
 * the backup list. Each network or download job runs on a pool thread from ThreadPoolUtils, hands
 * its result to the main thread, and is kept in compositeDisposable so onDestroy can stop them
 * all. Results reach the screen through Cloud2View callbacks, or through an EventBus event for a
 * single restore, and each callback checks cloudView because onDestroy sets it to null. Both
 * restore paths call restore to poll the expiry check before downloading a missing file.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverDocFileFinishEvent;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.ResetFileUtils;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudDocPresenter {

    private Cloud2View cloudView;
    private final String TAG = CloudDocPresenter.class.toString();

    /**
     * Holds every running subscription; clear in onDestroy disposes them but, unlike dispose,
     * leaves the container able to take new ones.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Only the most recent search, since each search call overwrites it, so cancelSearch can reach
     * only the latest one.
     */
    private Disposable searchRequest;

    public CloudDocPresenter(Cloud2View cloudView) {
        this.cloudView = cloudView;
    }

    /**
     * Drops the view reference and disposes all subscriptions; later calls can still start new
     * jobs because the composite is cleared, not ended.
     */
    public void onDestroy() {
        this.cloudView = null;
        compositeDisposable.clear();
    }

    /**
     * Counts entries whose select flag is set, e.g. flags true, false, true give 2; an empty list
     * gives 0.
     */
    public int countSelect(List<BackupFileRet.DataBean> mDatas) {
        int selectCount = 0;
        for (BackupFileRet.DataBean data : mDatas) {
            if (data.isSelect()) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * Sets every entry's select flag to b, for select-all or clear-all.
     */
    public void updateAllStatus(List<BackupFileRet.DataBean> mDatas, boolean b) {
        for (BackupFileRet.DataBean data : mDatas) {
            data.setSelect(b);
        }
    }

    /**
     * Works in two stages: first, on the calling thread, each selected entry is taken out of
     * mDatas and its local record removed; then the collected ids go to the server in one request.
     * The caller's list is thus changed before the server answers, and a failed request is only
     * logged.
     */
    public void delete(List<BackupFileRet.DataBean> mDatas) {
        List<Long> idList = new ArrayList<>();
        // An explicit Iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<BackupFileRet.DataBean> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            BackupFileRet.DataBean data = iterator.next();
            if (data.isSelect()) {
                idList.add(data.getId());
                iterator.remove();
                // Local rows are matched by localPath, not by the server id.
                SqLiteProxy.instance().execSql("backuped.db",
                        "delete from backuped where localPath=?",
                        new Object[]{data.getLocalPath()});
                AppStatusInfo.instance().removeBackup(data.getLocalPath());
            }
        }
        // The open_id setting identifies the user to the server and is read again on each call.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("idList", idList);
        Observable<BaseRet> ret = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "cloud/delete2", JSON.toJSONString(map), BaseRet.class);
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    MyLog.d(TAG, "delete backup : " + baseRet.getCode());
                    // The view is told on any reply; the returned code is only logged.
                    if (null != cloudView) {
                        cloudView.onDeleteFinish();
                    }
                }, (Throwable e) -> {
                    e.printStackTrace();
                    MyLog.d(TAG, "delete backup  fail: " + e.getMessage() + "  " + e.getCause());
                });
        compositeDisposable.add(subscribe);
    }

    /**
     * Restores one file: if nothing exists at localPath it waits on the expiry check and downloads
     * to that path, otherwise it skips straight to reporting. Either way the path is emitted once
     * and announced through RecoverDocFileFinishEvent.
     */
    public void recover(String cloudPath, String localPath) {
        Observable<String> ret = Observable.create(emitter -> {
            String cUrl = "http://backup-cloud.files.example/" + cloudPath;
            File file = new File(localPath);
            if (!file.exists()) {
                restore(cloudPath);
                // The third argument is true here, while the batch recover passes false.
                ResetFileUtils.download(cUrl, localPath, true);
            }
            emitter.onNext(localPath);
        });
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    // The event is posted only while a view is attached.
                    if (path != null && cloudView != null) {
                        EventBus.getDefault().post(new RecoverDocFileFinishEvent(path));
                    }
                }, (Throwable e) -> MyLog.d(TAG, MyLog.getStackTrace(e)));
        compositeDisposable.add(subscribe);
    }

    /**
     * Restores the selected entries one by one, emitting 1 after each and 0 after the last, so the
     * view gets onRecoverOne per entry and then onRecoverFinish; e.g. two selected entries give
     * onRecoverOne, onRecoverOne, onRecoverFinish.
     */
    public void recover(List<BackupFileRet.DataBean> datas) {
        // Selection is captured here, on the calling thread, so changes made while the job runs do
        // not alter which entries are restored.
        List<BackupFileRet.DataBean> idList = new ArrayList<>();
        for (BackupFileRet.DataBean data : datas) {
            if (data.isSelect()) {
                idList.add(data);
            }
        }
        Observable<Integer> ret = Observable.create(emitter -> {
            for (BackupFileRet.DataBean data : idList) {
                String cUrl = "http://backup-cloud.files.example/" + data.getCloudPath();
                File file = new File(data.getLocalPath());
                if (!file.exists()) {
                    restore(data.getCloudPath());
                    ResetFileUtils.download(cUrl, data.getLocalPath(), false);
                    // Only entries actually downloaded are flagged as recovered, and the flag is
                    // set from the pool thread.
                    data.setRecover(true);
                } else {
                    // An entry already on disk is skipped after a 20 ms pause and still counts as
                    // one step.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onNext(1);
            }
            // 0 marks the end; an exception before this point goes to the error handler, which
            // only logs, so onRecoverFinish is not called.
            emitter.onNext(0);
        });
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (null != cloudView) {
                        if (integer == 1) {
                            cloudView.onRecoverOne();
                        } else {
                            cloudView.onRecoverFinish();
                        }
                    }
                }, (Throwable e) -> MyLog.d(TAG, MyLog.getStackTrace(e)));
        compositeDisposable.add(subscribe);
    }

    // Polls the server up to three times until the cloud file is reported as not expired
    private void restore(String cloudPath) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        int count = 0;
        // Worked case: three expired answers give three requests with a 5 s sleep after each,
        // about 15 s in all, the sleep after the third answer included. A null reply or
        // non-Boolean data uses up a try with no wait. Nothing is returned, so callers download
        // whatever the outcome.
        boolean isFlag = false;
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("cloudPath", cloudPath);
        String json = JSON.toJSONString(map);
        do {
            // rsaPostSyn returns the reply directly, so restore is called only inside Observable
            // bodies that run on pool threads.
            BaseRet result = RsaNetworkUtils.rsaPostSyn("http://api.backend.example/cleaner-app/" + "cloud/isExpired", json, BaseRet.class);
            if (result != null && result.getData() instanceof Boolean) {
                if (!(Boolean) result.getData()) {
                    isFlag = true;
                    MyLog.d(TAG, "File no expired !");
                } else {
                    try {
                        MyLog.d(TAG, "File is expired !");
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            count++;
        } while (!isFlag && count < 3);
    }

    /**
     * Requests one page of backups matching keyword, with fileType fixed at 3; the page is shown
     * through onBackupFileList just like a normal list page.
     */
    public void search(int size, int offset, String keyword) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("fileType", 3);
        map.put("offset", offset);
        map.put("size", size);
        // The keyword is wrapped in % on both sides, e.g. abc becomes %abc%.
        map.put("keyword", "%" + keyword + "%");
        Observable<BackupFileRet> ret = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "cloud/search", JSON.toJSONString(map), BackupFileRet.class);
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(backupFileRet -> {
                    MyLog.d(TAG, "backupFileRet: " + backupFileRet.getCode());
                    if (null != cloudView) {
                        cloudView.onBackupFileList(backupFileRet);
                    }
                }, (Throwable e) -> {
                    e.printStackTrace();
                    MyLog.d(TAG, "getBackupFile fail: " + e.getMessage() + "  " + e.getCause());
                });
        // Stored for cancelSearch; an earlier search that is still running stays in the composite
        // and can still deliver.
        compositeDisposable.add(searchRequest = subscribe);
    }

    /** Drops the search page still on its way, so that it reaches no list. */
    public void cancelSearch() {
        // remove both takes the subscription out of the composite and disposes it.
        if (searchRequest != null) {
            compositeDisposable.remove(searchRequest);
        }
    }
}
