/*
 * Drives the cloud backup list screen: it loads pages of backups sorted by a SortType, deletes
 * backups by id on the server, and downloads chosen files back to the device. Each job runs on a
 * pool thread from ThreadPoolUtils, reports on the main thread through Cloud2View, and is held in
 * compositeDisposable; listRequest keeps only the latest page load so cancelBackupFile can drop
 * it. Unlike the document presenter, the view reference is final and nothing here touches local
 * backup records.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.ImageUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudPresenter {

    /**
     * Final and never cleared here, so the null checks in the handlers only guard against a null
     * passed to the constructor.
     */
    private final Cloud2View cloudView;
    private final String TAG = CloudPresenter.class.getSimpleName();

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Disposable listRequest;

    public CloudPresenter(Cloud2View cloudView) {
        this.cloudView = cloudView;
    }


    /**
     * Sends type, size and offset as given plus the orderType string from getOrderType; the page
     * goes to onBackupFileList whatever its code.
     */
    public void getBackupFile(int type, int size, int offset, SortType sortType) {
        String orderType = getOrderType(sortType);
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("fileType", type);
        map.put("size", size);
        map.put("offset", offset);
        map.put("orderType", orderType);
        Observable<BackupFileRet> ret = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "cloud/backupList3", JSON.toJSONString(map), BackupFileRet.class);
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
        // Each call overwrites listRequest, so only the newest load can be cancelled.
        compositeDisposable.add(listRequest = subscribe);
    }

    /** Drops the page still on its way, so that it reaches no list. */
    public void cancelBackupFile() {
        if (listRequest != null) {
            compositeDisposable.remove(listRequest);
        }
    }

    /**
     * Maps the sort choice to an orderType string, e.g. BY_SIZE_DES gives file_size desc; any
     * SortType not in the switch falls back to create_time desc. A null sortType throws a
     * NullPointerException at the switch.
     */
    public String getOrderType(SortType sortType) {
        String orderType = "create_time desc";
        switch (sortType) {
            case BY_SIZE_ASC:
                orderType = "file_size asc";
                break;
            case BY_SIZE_DES:
                orderType = "file_size desc";
                break;
            case BY_LAST_MODIFIED_ASC:
                orderType = "create_time asc";
                break;
        }
        return orderType;
    }

    /**
     * Sends the ids straight to the server and leaves the caller's list and local records
     * unchanged; any reply triggers onDeleteFinish whatever code comes back.
     */
    public void delete(List<String> idList) {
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
     * Downloads each grid's file, emitting 1 per grid whether or not the download worked, then
     * completes; the view gets onRecoverOne per grid and onRecoverFinish at the end.
     */
    public void recover(List<GridBean> idList) {
        Observable<Integer> ret = Observable.create(emitter -> {
            for (GridBean grid : idList) {
                // id holds '|'-separated parts: index 1 is the local path, index 2 the cloud path
                String[] ss = grid.getId().split("\\|");
                // The pipe is escaped because split takes a regex and a bare | means alternation;
                // an id with fewer than three parts makes ss[2] throw, which ends the job in the
                // error handler, so onRecoverFinish never comes.
                boolean result = ResetFileUtils.download("http://backup-cloud.files.example/" + ss[2], ss[1], false);
                // The grid is tagged only when download reports success and the file is really
                // there afterwards.
                if (result) {
                    File file = new File(ss[1]);
                    if (file.exists()) {
                        grid.setCloudTag(true);
                        // Files under a DCIM path are also passed to ImageUtils.broadcast with the
                        // app context.
                        if (file.getPath().contains("DCIM")) {
                            ImageUtils.broadcast(MyApplication.getContext(), file.getPath());
                        }
                    }
                }
                emitter.onNext(1);
            }
            // Here onComplete, not a sentinel value, signals the end and reaches the third
            // handler.
            emitter.onComplete();
        });
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (null != cloudView) {
                        cloudView.onRecoverOne();
                    }
                }, (Throwable e) -> {
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }, () -> {
                    if (null != cloudView) {
                        cloudView.onRecoverFinish();
                    }
                });
        compositeDisposable.add(subscribe);
    }
}
