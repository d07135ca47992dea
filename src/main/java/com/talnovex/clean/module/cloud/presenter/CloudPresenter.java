/*
 * Serves the cloud backup screen through Cloud2View: it pages the backup list by file type and
 * sort order, deletes backups by id on the server, and downloads GridBean items back to their
 * local paths. Network and download work runs on the ThreadPoolUtils executor, results arrive on
 * the Android main thread, and each subscription is kept in compositeDisposable. Every request
 * carries the openId read from app_setting.db. recover downloads directly, with no expiry poll
 * first.
 */
package com.talnovex.clean.module.cloud.presenter;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.view.Cloud2View;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResetFileUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;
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

    private final String TAG = "CloudPresenter";
    /**
     * Final and set once, so the null checks in the callbacks only matter when the constructor
     * received null; no method here detaches the view.
     */
    private final Cloud2View cloudView;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds only the latest list subscription, for cancelBackupFile; an older page request is
     * overwritten here and still delivers.
     */
    private Disposable listRequest;

    public CloudPresenter(Cloud2View cloudView) {
        this.cloudView = cloudView;
    }

    /**
     * offset and pageSize pass straight through as offset and size, and sortType becomes the
     * orderType string through getOrderType, so a null sortType throws before any request is made.
     */
    public void getBackupFile(int fileType, int pageSize, int offset, SortType sortType) {
        String orderType = getOrderType(sortType);

        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("fileType", fileType);
        map.put("size", pageSize);
        map.put("offset", offset);
        map.put("orderType", orderType);
        Observable<BackupFileRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/backupList3", JSON.toJSONString(map), BackupFileRet.class);
        compositeDisposable.add(listRequest = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(backupFileRet -> {
                    MyLog.d(TAG, "backupFileRet: " + backupFileRet.getCode());
                    if (cloudView != null) {
                        cloudView.onBackupFileList(backupFileRet);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    MyLog.d(TAG, "getBackupFile fail: " + throwable.getMessage() + "  " + throwable.getCause());
                }));
    }

    /** Drops the page still on its way, so that it reaches no list. */
    public void cancelBackupFile() {
        if (listRequest != null) {
            compositeDisposable.remove(listRequest);
        }
    }

    /**
     * Maps the sort choice to a column and a direction, e.g. BY_SIZE_DES gives "file_size desc";
     * any value other than the three named cases falls to "create_time desc".
     */
    public String getOrderType(SortType sortType) {
        String orderType;
        switch (sortType) {
            case BY_LAST_MODIFIED_ASC:
                orderType = "create_time asc";
                break;
            case BY_SIZE_DES:
                orderType = "file_size desc";
                break;
            case BY_SIZE_ASC:
                orderType = "file_size asc";
                break;
            default:
                orderType = "create_time desc";
                break;
        }
        return orderType;
    }

    /**
     * Sends the ids as given and changes nothing locally, leaving the caller to update its own
     * list. A nonzero reply code shows a toast and still calls onDeleteFinish, while a thrown
     * error only shows the toast.
     */
    public void delete(List<String> idList) {

        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("idList", idList);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/delete2", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    MyLog.d(TAG, "delete backup : " + baseRet.getCode());
                    if (baseRet.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                    if (cloudView != null) {
                        cloudView.onDeleteFinish();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    MyLog.d(TAG, "delete backup  fail: " + throwable.getMessage() + "  " + throwable.getCause());
                    Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Downloads the items in order on one worker thread, emitting 1 per item whether or not it
     * succeeded, so onRecoverOne fires once per item and onRecoverFinish fires after the last.
     */
    public void recover(List<GridBean> gridBeanList) {

        Observable<Integer> observable = Observable.create(emitter -> {
            for (GridBean item : gridBeanList) {
                // id is "|"-separated: index 1 is the local path, index 2 the cloud path, index 4 its key
                String[] urls = item.getId().split("\\|");
                // An id with fewer than five parts, or with a non-numeric key, throws here and
                // ends the stream through the error callback, so later items are not tried and
                // onRecoverFinish never comes.
                String url = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud.files.example/" + urls[2], Integer.parseInt(urls[4]));
                boolean state = ResetFileUtils.download(url, urls[1], false);
                // setCloudTag is set only when the download reports success and the file exists
                // afterwards.
                if (state) {
                    File file = new File(urls[1]);
                    if (file.exists()) {
                        item.setCloudTag(true);
                        // Only restored paths containing "DCIM" are passed to
                        // ImageUtils.broadcast; other files are not.
                        if (file.getPath().contains("DCIM")) {
                            ImageUtils.broadcast(MyApplication.getContext(), file.getPath());
                        }
                    }
                }
                emitter.onNext(1);
            }
            emitter.onComplete();
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (cloudView != null) {
                        cloudView.onRecoverOne();
                    }
                }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable)), () -> {
                    if (cloudView != null) {
                        cloudView.onRecoverFinish();
                    }
                }));
    }
}
