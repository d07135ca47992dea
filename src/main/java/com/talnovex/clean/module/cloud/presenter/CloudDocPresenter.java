/*
 * Backs the cloud document screen of Cloud2View: it counts and toggles selection on fetched
 * BackupFileRet items, deletes selected items locally and on the server, downloads them back to
 * their local paths, and pages through a keyword search. Network and download work runs on the
 * ThreadPoolUtils executor, and results come back on the Android main thread. Every subscription
 * goes into compositeDisposable, so onDestroy can drop them all at once. Each request carries the
 * openId read from app_setting.db. Before any download, restore polls the server for the cloud
 * copy's expired flag.
 */
package com.talnovex.clean.module.cloud.presenter;

import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.bean.RecoverDocFileFinishEvent;
import com.talnovex.clean.module.cloud.view.Cloud2View;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudDocPresenter {

    /**
     * Class.toString() yields "class " followed by the full class name, so log lines carry that
     * whole string as their tag.
     */
    private final String TAG = CloudDocPresenter.class.toString();
    /**
     * Holds every subscription made here; clear in onDestroy disposes them all and leaves the
     * container usable for later calls.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Cloud2View cloudView;
    /**
     * Holds only the latest search subscription, for cancelSearch; a search started earlier is
     * overwritten here and still delivers its page.
     */
    private Disposable searchRequest;

    public CloudDocPresenter(Cloud2View cloudView) {
        this.cloudView = cloudView;
    }

    /**
     * Call this when the screen goes away: every callback checks cloudView for null and then skips
     * the view, and clear disposes the streams still pending.
     */
    public void onDestroy() {
        cloudView = null;
        compositeDisposable.clear();
    }

    /**
     * Counts items whose select flag is set, and an empty list gives 0; these are the same items
     * that delete and recover(List) act on.
     */
    public int countSelect(List<BackupFileRet.DataBean> data) {
        int ret = 0;
        for (BackupFileRet.DataBean item : data) {
            if (item.isSelect()) {
                ret++;
            }
        }
        return ret;
    }


    /**
     * Sets every item's select flag to the same value, for select-all and clear-all.
     */
    public void updateAllStatus(List<BackupFileRet.DataBean> data, boolean select) {
        for (BackupFileRet.DataBean item : data) {
            item.setSelect(select);
        }
    }

    /**
     * Trims the caller's list in place, so it is already updated when onDeleteFinish arrives. The
     * local backup row and the AppStatusInfo entry are removed before the server answers, and they
     * stay removed even if the request fails.
     */
    public void delete(List<BackupFileRet.DataBean> selectUploadItems) {
        List<Long> ids = new ArrayList<>();
        // Removing through the iterator keeps the traversal valid, whereas removing from the list
        // inside a for-each would throw ConcurrentModificationException.
        Iterator<BackupFileRet.DataBean> iterator = selectUploadItems.iterator();
        while (iterator.hasNext()) {
            BackupFileRet.DataBean item = iterator.next();
            if (item.isSelect()) {
                ids.add(item.getId());
                iterator.remove();
                SqLiteProxy.instance().execSql("backuped.db", "delete from backuped where localPath=?", new Object[]{item.getLocalPath()});
                AppStatusInfo.instance().removeBackup(item.getLocalPath());
            }
        }

        // The request is still sent when nothing was selected, with an empty idList.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("idList", ids);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/delete2", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    MyLog.d(TAG, "delete backup : " + baseRet.getCode());
                    // A reply with a nonzero code shows the failure toast and still ends in
                    // onDeleteFinish, while a thrown error shows the toast and never calls the
                    // view.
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
     * Restores one document: item is its cloud path, and encryptKey selects the decrypted URL.
     * Nothing is downloaded when localPath already exists, but the path is emitted either way, so
     * an existing file still leads to a RecoverDocFileFinishEvent.
     */
    public void recover(String item, String localPath, int encryptKey) {
        Observable<String> observable = Observable.create(emitter -> {
            String path = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud.files.example/" + item, encryptKey);
            File file = new File(localPath);
            if (!file.exists()) {
                // restore blocks this worker thread first, for up to three server checks and 15
                // seconds of waiting, before the download begins.
                restore(item);
                ResetFileUtils.download(path, localPath, true);
            }
            emitter.onNext(localPath);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    // The event goes to EventBus only while a view is attached, so a download that
                    // finishes after onDestroy posts nothing.
                    if (string != null) {
                        if (cloudView != null) {
                            EventBus.getDefault().post(new RecoverDocFileFinishEvent(string));
                        }
                    }
                }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))));
    }

    /**
     * Copies the selected items up front on the calling thread, so selection changes made while
     * downloads run don't change which items are restored.
     */
    public void recover(List<BackupFileRet.DataBean> backupFileItems) {

        List<BackupFileRet.DataBean> list = new ArrayList<>();
        for (BackupFileRet.DataBean item : backupFileItems) {
            if (item.isSelect()) {
                list.add(item);
            }
        }

        // Emits 1 for each item that ends up on disk and 0 once at the end, and the subscriber
        // maps these to onRecoverOne and onRecoverFinish. For example, with three selected items
        // where the second download leaves no file, the view sees 1, 1, 0.
        Observable<Integer> observable = Observable.create(emitter -> {
            for (BackupFileRet.DataBean item : list) {
                File file = new File(item.getLocalPath());


                // Only missing files are downloaded; a file already present still counts toward
                // progress, but setRecover is not called for it.
                if (!file.exists()) {
                    restore(item.getCloudPath());
                    ResetFileUtils.download(CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud.files.example/" + item.getCloudPath(), item.getEncryptKey()), item.getLocalPath(), false);
                    // A download that leaves no file skips onNext, so the progress count falls
                    // short of the selection size.
                    if (!file.exists()) {
                        continue;
                    }

                    item.setRecover(true);
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onNext(1);
            }
            emitter.onNext(0);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (cloudView != null) {
                        if (integer == 1) {
                            cloudView.onRecoverOne();
                        } else {
                            cloudView.onRecoverFinish();
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                }));
    }

    // Polls the server up to three times until the cloud file is reported as not expired
    private void restore(String cloudPath) {
        // Each pass counts as one try whatever the reply. A null reply or non-Boolean data retries
        // at once without sleeping, and only an expired reply waits 5 seconds. With three expired
        // replies, timeout goes 1, 2, 3 after three sleeps (about 15 s). The method then returns
        // without reporting the outcome, and callers download anyway.
        boolean done = false;
        int timeout = 0;
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("cloudPath", cloudPath);
        String json = JSON.toJSONString(map);
        do {

            BaseRet baseRet = RsaNetworkUtils.rsaPostSyn("https://api.cleaner.example/cleaner-app/cloud/isExpired", json, BaseRet.class);
            if (baseRet != null) {
                if (baseRet.getData() instanceof Boolean) {
                    if (!(boolean) baseRet.getData()) {
                        MyLog.d(TAG, "File no expired !");
                        done = true;
                    } else {
                        try {
                            MyLog.d(TAG, "File is expired !");
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } while (!done && ++timeout < 3);
    }

    /**
     * Fetches one page of matches, always sending fileType 3. The key is wrapped in percent signs
     * on both sides, so "doc" is sent as "%doc%". Results go to onBackupFileList like a normal
     * list page, and a failure is only logged.
     */
    public void search(int pageSize, int offset, String key) {

        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("fileType", 3);
        map.put("offset", offset);
        map.put("size", pageSize);
        map.put("keyword", "%" + key + "%");
        Observable<BackupFileRet> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/cloud/search", JSON.toJSONString(map), BackupFileRet.class);
        // Assigning searchRequest inside add keeps the handle for cancelSearch, while the
        // composite still tracks it for onDestroy.
        compositeDisposable.add(searchRequest = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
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

    /** Drops the search page still on its way, so that it reaches no list. */
    public void cancelSearch() {
        if (searchRequest != null) {
            compositeDisposable.remove(searchRequest);
        }
    }
}
