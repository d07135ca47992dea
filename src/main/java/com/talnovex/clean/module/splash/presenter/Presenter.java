/*
 * Performs splash-time start-up work, starting with a network check reported to SplashView. It
 * fills app_path.db, which links storage paths to app names, packages and descriptions, from a
 * paged server feed. When the request fails it falls back to a bundled asset, then adds data
 * folders of installed packages and initialises PathApp. It also seeds white_folder.db with
 * default folders and uses the open id stored in app_setting.db for sign-in and account binding.
 * Network work runs on the ThreadPoolUtils pool and is tracked in compositeDisposable, which
 * onDestroy clears after dropping the view.
 */
package com.talnovex.clean.module.splash.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.splash.bean.InitBean;
import com.talnovex.clean.module.splash.view.SplashView;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.NetRequestUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.ZipStrUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Presenter {
    /**
     * Class.toString yields "class " followed by the fully qualified name, and that string is the
     * log tag.
     */
    private static final  String TAG = Presenter.class.toString();
    private static final int ILLEGAL_ID1 = 20;
    private static final int ILLEGAL_ID2 = 53;
    private  SplashView splashView;
    protected CompositeDisposable compositeDisposable;


    public Presenter(SplashView splashView) {
        this.compositeDisposable = new CompositeDisposable();
        this.splashView = splashView;
    }

    public void onDestroy() {
        this.splashView = null;
        compositeDisposable.clear();
    }

    public void checkNetWorkUsable() {
        Observable<Boolean> observable = Observable.create(emitter -> {
            // verifyNetworkUsable runs on the pool thread, keeping any blocking probe off the main
            // thread. An exception is reported to the view as false, the same as no network.
            emitter.onNext(NetRequestUtils.verifyNetworkUsable());
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> {
                    if(splashView != null) {
                        splashView.onCheckNetWork(flag);
                    }
                }, e -> {
                    if(splashView != null) {
                        splashView.onCheckNetWork(false);
                    }
                    MyLog.d(TAG, "checkNetWorkUsable occur error: " + MyLog.getStackTrace(e));
                }));
    }


    public void readLocalAppData() {
        MyLog.d(TAG, "readData----> " + " ");
        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();
            InputStream inputStream = assetManager.open("fuck13.dat");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // The asset content is taken from a single read of at most 5,242,880 chars (5 MiB),
            // then uncompressed by ZipStrUtil and split into lines.
            int len = 1024 * 1024 * 5;
            char[] buf = new char[len];
            int length = br.read(buf, 0, len);
            String gzip = new String(buf, 0, length);
            String uncompress = ZipStrUtil.uncompress(gzip);
            String[] array = uncompress.split("\\n");
            // The table is emptied first so that the asset's rows replace earlier ones, and the
            // saves that follow are closed by a single commit after the loop.
            SqLiteProxy.instance().execSql("app_path.db", "delete from app_path");
            for (String line : array) {
                // Fields are split on a quote followed by a comma and then stripped of quotes. For
                // example, "a/b","pkg","App","text" yields path a/b, packages pkg, names App and
                // des text, and lines with fewer than four fields are skipped.
                String[] tmp = line.split("\",");
                if (tmp.length < 4) {
                    continue;
                }
                String path = tmp[0].replace("\"", "");
                String names = tmp[2].replace("\"", "");
                String packages = tmp[1].replace("\"", "");
                String des = tmp[3].replace("\"", "");
                // saveSql gets an insert and an update keyed on path, both bound from the same
                // array, so the update lists path last to match the insert's column order.
                SqLiteProxy.instance().saveSql("app_path.db",
                        "insert into app_path(names, packages, des, path) values(?, ?, ?, ?)",
                        "update app_path set names=?, packages=?, des=? where path=?", new String[]{names, packages, des, path});
            }
            SqLiteProxy.instance().commit("app_path.db");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getAppPath() {
        Observable<InitBean> initObservable = RsaNetworkUtils.rsaGet("https://www.cleaner-service.example/cleaner-app/folder/appPath/" +
                (long)SPUtils.get(MyApplication.getContext(), "GET_RES_DATE_", 1558773675981L), InitBean.class);
        compositeDisposable.add(initObservable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(bean -> {
                    if (bean.getCode() == 0) {
                        initAppPath(bean.getData().getPathList());
                        SPUtils.put(MyApplication.getContext(), "GET_RES_DATE_", bean.getData().getTime());
                        // A page of exactly 500 entries is taken as full, so the next page is
                        // fetched from the newly stored time. A shorter page ends paging and
                        // finishes set-up, while a non-zero code stops without initialising
                        // PathApp.
                        if(bean.getData().getPathList().size() == 500){
                            getAppPath();
                        }else {
                            initLocalAppPath();
                            MyLog.d(TAG, "initUserInfo app path");
                            PathApp.instance().init();
                            MyLog.d(TAG, "initpath ok");
                        }
                    }
                }, e -> {
                    MyLog.d(TAG, "initpath fail ");
                    // Any failure, including one on a later page, reloads the bundled asset, which
                    // first empties app_path. Set-up then completes the same way as after a
                    // finished fetch.
                    readLocalAppData();
                    initLocalAppPath();
                    PathApp.instance().init();
                }));
    }

    private void initLocalAppPath() {
        try {
            PackageManager packageManager = MyApplication.getContext().getPackageManager();
            List<PackageInfo> packageInfoList;
            // The getInstalledPackages call is serialised with any other code locking
            // MyApplication.class.
            synchronized (MyApplication.class) {
                packageInfoList = packageManager.getInstalledPackages(0);
            }

            for (PackageInfo packageInfo : packageInfoList) {
                String titleName = packageManager
                        .getApplicationLabel(packageInfo.applicationInfo).toString();
                String packageName = packageInfo.packageName;
                // Only packages with an existing Android/data/<package> folder under the SD card
                // path are recorded, keyed by the relative path with an empty description. A
                // RuntimeException ends the loop for all remaining packages.
                String dataPath = "Android/data/" + packageName;
                String realDataPath = SdCardUtils.getSDCardPath() + "/" + dataPath;
                File realDataFile = new File(realDataPath);
                if (realDataFile.exists()) {
                    SqLiteProxy.instance().saveSql("app_path.db", "insert into app_path(names, packages, des, path) values(?, ?, ?, ?)",
                            "update app_path set names=?, packages=?, des=? where path = ?", new String[]{titleName, packageName, "", dataPath});
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    private void initAppPath(List<InitBean.DataBean.PathListBean> pathListBean) {
        for (InitBean.DataBean.PathListBean bean:pathListBean) {
            // An entry with both packages and description empty removes that path, and any other
            // entry is upserted. All changes are committed once after the loop.
            if(bean.getPackages().isEmpty() && bean.getDes().isEmpty()) {
                SqLiteProxy.instance().execSql("app_path.db",
                        "delete from app_path where path = ? ", new String[]{bean.getPath()});
            }else {
                SqLiteProxy.instance().saveSql("app_path.db",
                        "insert into app_path(names, packages, des, path) values(?, ?, ?, ?)",
                        "update app_path set names=?, packages=?, des=? where path=?",
                        new String[] {bean.getNames(), bean.getPackages(), bean.getDes(), bean.getPath()});
                }
        }
        MyLog.d(TAG, "APP_PATH " + "initAppPath");
        SqLiteProxy.instance().commit("app_path.db");
    }


    /**
     * Ends a WeChat sign-in (WXEntryActivity calls it once user/cloudLogin has answered): with the
     * open id stored in app_setting the screens waiting for the sign-in get a successful
     * WeChatLoginEvent; without one nothing is posted.
     */
    public void login() {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        if (StringUtils.isEmpty(openId)) {
            return;
        }
        EventBus.getDefault().post(new WeChatLoginEvent(true));
    }

    public void bindWeChat() {
        // The user id defaults to 0 here, and the method returns before any request when no open
        // id is stored.
        int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id", 0);
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        if (StringUtils.isEmpty(openId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("openId", openId);

        Observable<CloudUserRet> cloudUserRetObservable = RsaNetworkUtils.rsaPost("https://www.cleaner-service.example/cleaner-app/user/cloudLogin",
                JSON.toJSONString(params), CloudUserRet.class);

        compositeDisposable.add(cloudUserRetObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
            .subscribe(cloudUserRet -> {
                SPUtils.put(MyApplication.getContext(), "has_bind_we_chat", true);
            }, e -> {
                MyLog.d(TAG, "get cloud user info fail: " + MyLog.getStackTrace(e));
            }));
    }

    public void getWhitePath() {
        // Each of these seventeen entries is stored with the SD card path prepended as the path
        // and the entry itself as the name.
        String[] whitePathList = new String[]{"/netease/cloudmusic/Music", "/MIUI/Gallery", "/qqmusic/cache", "/qqmusic/song", "/kugou/down_c",
                "/netease/cloudmusic/Cache", "/netease/cloudmusic/Download", "/.ktv/song", "/.ktv/record",
                "/Netease/cloudmusic/Cache", "/Netease/cloudmusic/Music",                                                   "/.gallery", "/autonavi/data", "/DCIM/Camera", "/Pictures",
                "/ColorOS/Camera/.Cache", ".ColorOSGalleryOcloud"};
        List<String> whiteList = Arrays.asList(whitePathList);
        for (String path : whiteList) {
            String insert = "insert into white_folder(path, name) values(?, ?)";
            // Uses a plain insert rather than saveSql's update fallback, so each call adds the
            // rows again unless the table rejects duplicates.
            SqLiteProxy.instance().execSql("white_folder.db", insert, new Object[]{SdCardUtils.getSDCardPath() + path, path});
        }
        // initWhiteList is called only after every default row has been inserted.
        AppStatusInfo.instance().initWhiteList();
    }
}
