/*
 * Talks to the cloud backup server for the backup screen: it fetches the account's backup info,
 * logs the cloud user in, and starts uploading a size-limited batch of camera media. Each request
 * is built on the calling thread, runs on a ThreadPoolUtils thread, and is delivered to the
 * BackupCloudView on the Android main thread. All subscriptions go into one CompositeDisposable,
 * which onDestroy clears. cloudUserInfo stores the open_id in app_setting.db, and backupInfo and
 * upload read it back to identify the account.
 */
package com.talnovex.clean.module.cloud.presenter;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.bean.BackupCloudInfo;
import com.talnovex.clean.module.cloud.view.BackupCloudView;
import com.talnovex.clean.module.image.bean.UploadListEvent;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BackupCloudPresenter {

    private final String TAG = "BackupCloudPresenter";
    private final BackupCloudView backupCloudView;
    /**
     * Holds every live request so onDestroy can cancel them together; clear() still allows new
     * requests to be added afterwards.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BackupCloudPresenter(BackupCloudView backupCloudView) {
        this.backupCloudView = backupCloudView;
    }

    public void onDestroy() {
        compositeDisposable.clear();
    }

    /**
     * The open_id is read from app_setting.db synchronously while the URL is built and is appended
     * as its last path segment. Failures are only logged, so the view gets no callback on error.
     */
    public void backupInfo() {
        Observable<BackupCloudInfo> observable = RsaNetworkUtils.rsaGet("https://api.cleaner.example/cleaner-app/cloud/info4/" +
                SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"}), BackupCloudInfo.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    MyLog.d(TAG, "backupFileRet: " + info.getCode());
                    if (backupCloudView != null) {
                        backupCloudView.onBackupCloudInfo(info);
                    }
                }, throwable -> {
                    MyLog.d(TAG, "getBackupFile fail: " + MyLog.getStackTrace(throwable));
                }));

    }

    public void cloudUserInfo(String openId) {
        // Falls back to 0 when no user_id was saved; the stored value must be an Integer for the
        // cast to succeed.
        int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id", 0);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("openId", openId);
        Observable<CloudUserRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/user/cloudLogin", JSON.toJSONString(map), CloudUserRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cloudUserRet -> {
                    // Both statements bind value first and key second, so one argument array
                    // serves the insert and the update; the openId returned by the server is
                    // written under the key open_id.
                    SqLiteProxy.instance().saveSql("app_setting.db", "insert into app_setting(value, key) values(?, ?)", "update app_setting set value=? where key = ?", new Object[]{cloudUserRet.getData().getOpenId(), "open_id"});
                    if (backupCloudView != null )
                        backupCloudView.onCloudUserInfo(cloudUserRet);
                }, throwable -> MyLog.d(TAG, "get cloud user info fail: " + MyLog.getStackTrace(throwable))));
    }

    public void upload() {
        // These database reads run on the calling thread, before any request is sent.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        // Only rows of type 1 or 2 whose path contains DCIM are candidates; if there are none, the
        // user is warned and no request is made.
        List<MediaFile> originMediaFiles = SqLiteProxy.instance().query("media.db", "select * from media where (type = 1 or type = 2) and path like ?", new String[]{"%DCIM%"}, MediaFile.class);
        if (originMediaFiles.size() == 0) {
            Toasty.warning(MyApplication.getContext(), "没有文件可上传!").show();
            return;
        }
        long size = 0;
        List<MediaFile> mediaFiles = new ArrayList<>();
        // Take files in order until the batch would reach 300 MB
        for (MediaFile mediaFile : originMediaFiles) {
            // Stored sizes are scaled by 1024 into bytes. Example: files of 100000, 150000 and
            // 100000 give running totals of 102400000, then 256000000; the third would bring it to
            // 358400000, past 314572800, so it is backed out and the batch holds two files
            // totalling 256000000.
            size += mediaFile.getSize() * 1024L;
            if (size >= 300 * 1024 * 1024) {
                size -= mediaFile.getSize() * 1024L;
                // The loop stops at the first file that does not fit, even if later, smaller files
                // would fit. If the very first file is too large, the batch is empty and size
                // stays 0.
                break;
            }
            mediaFiles.add(mediaFile);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("size", size); // byte 单位
        // checkSize receives the batch total in bytes. Code 0 starts the upload, any other code
        // shows the not-enough-space toast, and a null reply does nothing.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/checkSize", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if (baseRet != null) {
                        if (baseRet.getCode() == 0) {
                            List<String> uploadList = new ArrayList<>();
                            for(MediaFile mediaFile : mediaFiles){
                                try {
                                    // The path is marked as backing up before the service call,
                                    // and it is still added to uploadList even if the remote call
                                    // throws.
                                    AppStatusInfo.instance().addBackup(mediaFile.getPath());
                                    ServiceProxy.instance().backupControl().backupFile(mediaFile.getPath(), mediaFile.getType());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                uploadList.add(mediaFile.getPath());
                            }
                            // Posts every path handed to the backup service, then reports the
                            // batch count to the view.
                            EventBus.getDefault().post(new UploadListEvent(uploadList));
                            if (backupCloudView != null) {
                                backupCloudView.onUploadFinish(mediaFiles.size());
                            }
                        } else {
                            Toasty.error(MyApplication.getContext(), "云空间不足，请增加云空间!").show();
                        }
                    }
                }, throwable -> MyLog.d(TAG, throwable.getMessage())));
    }

}
