/*
 * Runs the home screen's background work and reports the results to a HomeView. That work covers
 * waiting for the databases, reading memory and storage usage, clearing the caches, syncing the
 * list of backed-up files, and fetching messages and the user type. Each asynchronous method
 * builds an Observable, subscribes it on ThreadPoolUtils' pool and adds the subscription to
 * compositeDisposable. Results are observed on the main thread, except in initBackup, which stays
 * on the pool because it writes to the database. Failed response codes and errors are only logged,
 * so on failure the view receives no callback.
 */
package com.talnovex.clean.module.home.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.home.bean.MsgBean;
import com.talnovex.clean.module.home.bean.ProgressInfo;
import com.talnovex.clean.module.home.view.HomeView;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.splash.bean.InitBackupRet;
import com.talnovex.clean.utils.CommonUtils;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter {
    private static final String TAG = HomePresenter.class.getSimpleName();
    /**
     * Receives every result callback; each callback checks it for null before using it.
     */
    private final HomeView homeView;
    /**
     * Collects every subscription started here, so disposing it once stops all pending callbacks
     * to the view.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
    }

    /**
     * Waits off the main thread until every database the application opened (MyApplication) is
     * ready, then tells the view on the main thread.
     */
    public void init(Context context) {
        // The emitter polls every 50 ms and holds a pool thread until SqLiteProxy reports success.
        // It emits true once and never calls onComplete.
        Observable<Boolean> observable = Observable.create(emitter -> {
            while (!SqLiteProxy.instance().initDbSuccess()) {
                Thread.sleep(50);
            }
            emitter.onNext(true);
        });
        // The waiting runs on the shared pool and the callback arrives on the main thread. If the
        // sleep is interrupted, the exception goes to the error handler and is only logged.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    if (homeView != null) {
                        homeView.onInitDatabaseFinish();
                    }
                }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))));
    }

    /**
     * The disk is full: frees the app's own caches (internal and external) before the scan, which
     * needs room for its databases.
     */
    public void preDelete() {
        Context context = MyApplication.getContext();
        // getExternalCacheDir can return null when shared storage is unavailable, hence the null
        // check before listing. Only the contents of each cache directory are removed; the
        // directories themselves remain.
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
        }
    }

    /**
     * Deletes depth-first: children go before their parent because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file or an unreadable directory,
     * which ends the recursion there. Failed deletes are ignored and leave those entries in place.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * 获取内存进度条数据
     */
    public void getMemoryProgress(Context context) {
        Observable<ProgressInfo> observable = Observable.create(emitter -> {
            // Both readings are taken on a pool thread and turned into a percentage and a label
            // before anything is sent to the view.
            long memoryNoUsed = CommonUtils.availMemory();
            long totalMemory = CommonUtils.totalMemory();
            int hasUsedProgress = getHasUsedMemoryProgress(memoryNoUsed, totalMemory);
            String progressText = getTextMemoryProgressText(context, memoryNoUsed, totalMemory);
            emitter.onNext(new ProgressInfo(hasUsedProgress, progressText));
        });
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressInfo -> {
                    if (homeView != null) {
                        homeView.onMemoryProgress(progressInfo);
                    }
                }, throwable -> {
                    // Any failure is only logged, and the view receives no callback.
                    MyLog.d(TAG, "getMemoryProgress Error !");
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 内存已使用的进度
     */
    private int getHasUsedMemoryProgress(long memoryNoUsed, long totalMemory) {
        // Held as a double so the division below is not integer division.
        double hasUsedMemory = totalMemory - memoryNoUsed;

        // Adding 0.5 before ceil always rounds above the exact share. Example: total 4000 and free
        // 1000 give used 3000, so 75 + 0.5 = 75.5 and ceil gives 76. An exact share of 75.2 also
        // gives 76.
        int hasUsedProgress = (int) Math.ceil(hasUsedMemory / totalMemory * 100 + 0.5);
        return hasUsedProgress;
    }

    /**
     * 内存进度条文字
     */
    private String getTextMemoryProgressText(Context context, long memoryNoUsed, long totalMemory) {
        long hasUsedMemory = totalMemory - memoryNoUsed;

        String hasUsedSize = Formatter.formatFileSize(hasUsedMemory);
        String allSize = Formatter.formatFileSize(totalMemory);

        // The progress_text resource takes the used size first and the total size second.
        return String.format(context.getString(R.string.progress_text), hasUsedSize, allSize);
    }

    /**
     * 获取存储进度条数据
     */
    public void getStorageProgress(Context context) {
        Observable<ProgressInfo> observable = Observable.create(emitter -> {
            // The percentage comes straight from SdCardUtils, while the label is computed here
            // from the total and available sizes, so the two values are derived separately.
            int hasUsedProgress = SdCardUtils.getHasUsedProgress();
            String progressText = getStorageProgressText(context);
            emitter.onNext(new ProgressInfo(hasUsedProgress, progressText));
        });
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressInfo -> {
                    if (homeView != null) {
                        homeView.onStorageProgress(progressInfo);
                    }
                }, throwable -> {
                    MyLog.d(TAG, "getStorageProgress Error !");
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 存储进度条文字
     */
    private String getStorageProgressText(Context context) {
        long allSdCardSize = SdCardUtils.getAllSize();
        // Used space is the total minus the available space, the same subtraction applied to
        // memory above.
        long hasUsedSdCardSize = allSdCardSize - SdCardUtils.getAvailableSize();

        String hasUsedAllSdCardSize = Formatter.formatFileSize(hasUsedSdCardSize);
        String allSdCardSize_str = Formatter.formatFileSize(allSdCardSize);
        return String.format(context.getString(R.string.progress_text), hasUsedAllSdCardSize, allSdCardSize_str);
    }

    /**
     * 从设置数据库读取open_id
     */
    private String queryOpenId() {
        // Reads the open_id row from app_setting.db using a bound parameter; callers return early
        // when the result is empty.
        return SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
    }

    /**
     * 初始化Backup数据库，向服务器查询已上传的文件列表，加进数据库（为已备份文件）
     */
    public void initBackup() {
        String openId = queryOpenId();
        // Without an open_id, no request is sent.
        if (openId.isEmpty()) {
            return;
        }
        // The number of rows already stored in backuped is sent as size, next to openId, in the
        // JSON body.
        long count = SqLiteProxy.instance().count("backuped.db","select count(1) from backuped", null);
        MyLog.d(TAG, "initBackup count: "+count);
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        params.put("size", count);
        Observable<InitBackupRet> observable = RsaNetworkUtils.rsaPost("http://www.service.example/cleaner-app/cloud/uploadList", JSON.toJSONString(params), InitBackupRet.class);
        // Results are observed on the pool rather than the main thread, since each returned path
        // is written to the database.
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(initBackupRet -> {
                    // Success here is code 1, while getMsg and updateUserType treat code 0 as
                    // success. A null data list is skipped.
                    if (initBackupRet.getCode() == 1 && initBackupRet.getData() != null) {
                        MyLog.d(TAG, "Got new backup file num: "+initBackupRet.getData().size());
                        for (String localPath : initBackupRet.getData()) {
                            // Each path is inserted into the backuped table and also registered
                            // with AppStatusInfo, so both receive the same paths in the same
                            // order.
                            SqLiteProxy.instance().execSql("backuped.db", "insert into backuped(localPath) values(?)", new Object[]{localPath});
                            AppStatusInfo.instance().addBackup(localPath);
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                });
        compositeDisposable.add(disposable);
    }
    public void getMsg() {
        // The stored user_id is appended to the request path; when none is stored, the default -1
        // is used as it is.
        Observable<MsgBean> observable = RsaNetworkUtils.rsaGet("http://www.service.example/cleaner-app/user/notifyMsg/"+(Integer)SPUtils.get(MyApplication.getContext(), "user_id", -1),  MsgBean.class);
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgBean -> {
                    // Only code 0 reaches the view; other codes and all errors produce no
                    // callback.
                    if (msgBean.getCode() == 0) {
                        if (homeView != null) {
                            homeView.onMsg(msgBean.getData());
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                });
        compositeDisposable.add(disposable);
    }
    public void updateUserType() {
        int userId = (Integer)SPUtils.get(MyApplication.getContext(), "user_id", -1);
        // A user_id of zero or below, including the -1 default, returns here before any request is
        // made.
        if (userId <= 0) {
            return;
        }
        String openId = queryOpenId();
        // A request is made only when an open_id also exists.
        if (StringUtils.isEmpty(openId)) {
            return;
        }
        Observable<BaseRet> observable = RsaNetworkUtils.rsaGet("http://www.service.example/cleaner-app/user/userType/"+userId, BaseRet.class);
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgBean -> {
                            if (msgBean.getCode() == 0) {
                                if (msgBean.getData() != null) {
                                    Integer type = 0;
                                    // The untyped data field may arrive as an Integer or a Double,
                                    // depending on how the response was parsed. A Double such as
                                    // 2.0 becomes 2, and any other type leaves type at 0.
                                    if (msgBean.getData() instanceof Integer) {
                                        type = (Integer)msgBean.getData();
                                    } else if (msgBean.getData() instanceof Double) {
                                        type = ((Double)msgBean.getData()).intValue();
                                    }
                                    MyLog.d(TAG, "updateUserType success !");
                                    // The type is saved before the login event is posted and
                                    // before the view is told.
                                    SPUtils.put(MyApplication.getContext(), "userType", type);
                                    EventBus.getDefault().post(new WeChatLoginEvent(true));
                                    if (this.homeView != null) {
                                        this.homeView.onUserType();
                                    }
                                } else {
                                    // Code 0 with null data is logged as a failure, while a
                                    // nonzero code is ignored without a log.
                                    MyLog.d(TAG, "updateUserType FAIL");
                                }
                            }
                        },
                        throwable -> {
                            MyLog.d(TAG, MyLog.getStackTrace(throwable));
                        });
        compositeDisposable.add(disposable);
    }
}
