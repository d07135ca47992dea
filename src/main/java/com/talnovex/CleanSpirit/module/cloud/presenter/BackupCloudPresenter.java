/*
 * Drives the cloud backup screen by reading the stored open_id from app_setting.db, calling the
 * backend through RsaNetworkUtils and handing each result to a BackupCloudView. Every request is
 * subscribed on a ThreadPoolUtils thread, observed on the Android main thread and added to one
 * CompositeDisposable that onDestroy clears. cloudUserInfo writes the open_id that backupInfo and
 * upload later read, so it has to succeed first for those calls to send a real id. upload picks a
 * size-capped batch of local DCIM media and asks the server whether there is enough space. If
 * there is, it starts each file through the backup service and announces the path list on
 * EventBus.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupCloudInfo;
import com.talnovex.CleanSpirit.module.cloud.view.BackupCloudView;
import com.talnovex.CleanSpirit.module.image.bean.UploadListEvent;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BackupCloudPresenter {

    private final BackupCloudView backupCloudView;
    private final String TAG = BackupCloudPresenter.class.getSimpleName();

    /**
     * Holds every live subscription, and clearing it in onDestroy disposes pending requests so
     * their callbacks no longer reach the view.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BackupCloudPresenter(BackupCloudView backupCloudView) {
        this.backupCloudView = backupCloudView;
    }

    public void onDestroy() {
        compositeDisposable.clear();
    }

    public void backupInfo() {
        // The open_id is whatever cloudUserInfo last saved, and it is read on the calling thread
        // before the request is built.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Observable<BackupCloudInfo> ret = RsaNetworkUtils.rsaGet("http://api.backend.example/cleaner-app/" + "cloud/info4/" + openId, BackupCloudInfo.class);
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(backupFileRet -> {
                    MyLog.d(TAG, "backupFileRet: " + backupFileRet.getCode());
                    if (null != backupCloudView) {
                        backupCloudView.onBackupCloudInfo(backupFileRet);
                    }
                }, (Throwable e) -> {
                    // Failures are only logged and the view gets no callback, so nothing should
                    // wait on onBackupCloudInfo after an error.
                    MyLog.d(TAG, "getBackupFile fail: " + MyLog.getStackTrace(e));
                });
        compositeDisposable.add(subscribe);
    }

    public void cloudUserInfo(String code) {
        // user_id defaults to 0 when none is stored, and that 0 is sent unchanged.
        int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id", 0);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("openId", code);
        Observable<CloudUserRet> ret = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "user/cloudLogin", JSON.toJSONString(map), CloudUserRet.class);
        Disposable subscribe = ret.subscribeOn(Schedulers
                .from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cloudUserRet -> {
                    // The server's open_id is saved before the view is notified, and both
                    // statements take parameters in (value, key) order so one array serves the
                    // insert and the update.
                    SqLiteProxy.instance().saveSql("app_setting.db",
                            "insert into app_setting(value, key) values(?, ?)",
                            "update app_setting set value=? where key = ?",
                            new Object[]{cloudUserRet.getData().getOpenId(), "open_id"});
                    if (null != backupCloudView) {
                        backupCloudView.onCloudUserInfo(cloudUserRet);
                    }
                }, (Throwable e) -> {
                    MyLog.d(TAG, "get cloud user info fail: " + MyLog.getStackTrace(e));
                });
        compositeDisposable.add(subscribe);
    }

    public void upload() {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        // Only rows of type 1 or 2 whose path contains DCIM anywhere are candidates.
        List<MediaFile> mediaFiles = SqLiteProxy.instance().query("media.db",
                "select * from media where (type = 1 or type = 2) and path like ?",
                new String[]{"%" + "DCIM" + "%"}, MediaFile.class);
        long totalSize = 0;
        // With no candidates a warning toast is shown and no request is made.
        if (mediaFiles.size() == 0) {
            Toasty.warning(MyApplication.getContext(), "没有文件可上传!").show();
            return;
        }
        List<MediaFile> idList = new ArrayList<>();
        // Upload at most 300 MB in one batch
        for (MediaFile mediaFile : mediaFiles) {
            // Each getSize() is scaled by 1024 before summing. For example, files of 204800 and
            // 153600 give running totals of 209715200 and then 367001600. The second total reaches
            // the 314572800 cap (300 × 1024 × 1024), so it is subtracted back and the loop stops.
            // The test is strict, so a total exactly at the cap is rejected, and later smaller
            // files are never tried.
            totalSize += mediaFile.getSize() * 1024L;
            if (totalSize < 314572800) {
                idList.add(mediaFile);
            } else {
                totalSize -= mediaFile.getSize() * 1024L;
                break;
            }
        }
        Map<String, Object> map1 = new HashMap<>();
        map1.put("openId", openId);
        // totalSize is the byte sum of the chosen batch only, not of all candidates.
        map1.put("size", totalSize);
        Observable<BaseRet> ret1 = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "cloud/checkSize",
                JSON.toJSONString(map1), BaseRet.class);
        Disposable disposable = ret1.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    if (ret != null) {
                        // Code 0 means the server accepted the size, and any other code shows an
                        // out-of-space toast and uploads nothing.
                        if (ret.getCode() == 0) {
                            List<String> pathList = new ArrayList<>();
                            for (MediaFile mediaFile : idList) {
                                try {
                                    // Each path is registered in AppStatusInfo before the service
                                    // call, and if the remote call throws, the path is still added
                                    // to pathList.
                                    AppStatusInfo.instance().addBackup(mediaFile.getPath());
                                    ServiceProxy.instance().backupControl().backupFile(mediaFile.getPath(), mediaFile.getType());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                pathList.add(mediaFile.getPath());
                            }
                            // The event carries every batch path once the loop ends, and
                            // onUploadFinish receives the batch size rather than a count of calls
                            // that succeeded.
                            EventBus.getDefault().post(new UploadListEvent(pathList));
                            if (null != backupCloudView) {
                                backupCloudView.onUploadFinish(idList.size());
                            }
                        } else {
                            Toasty.error(MyApplication.getContext(), "云空间不足，请增加云空间!").show();
                        }
                    }
                }, e -> {
                    MyLog.d(TAG, e.getMessage());
                });
        compositeDisposable.add(disposable);
    }
}
