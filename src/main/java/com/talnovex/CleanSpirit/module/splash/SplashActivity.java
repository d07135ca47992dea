/*
 * Drives the launch screen: it checks network access through the presenter, shows an agreement
 * panel on the first launch of each version code, asks for permissions, and then waits for the
 * view's database-finished callback. That callback queues two handler messages. SCAN_SD runs
 * first-launch setup, a storage scan, login and default folder seeding. INTO_MAIN_EVENT opens
 * HomeActivity after 200 or 500 ms and finishes this screen. The per-version "FirstInto"
 * preference links the steps: into() reads it to decide on the permission dialog, and
 * firstIntoApp() clears it only once the flow reaches the scan step.
 */
package com.talnovex.CleanSpirit.module.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.appPath.PathApp;
import com.talnovex.CleanSpirit.module.home.HomeActivity;
import com.talnovex.CleanSpirit.module.scan.scanner.Scanner;
import com.talnovex.CleanSpirit.module.setting.UserAgreementActivity;
import com.talnovex.CleanSpirit.module.setting.protocol.PrivateActivity;
import com.talnovex.CleanSpirit.module.splash.presenter.Presenter;
import com.talnovex.CleanSpirit.module.splash.view.SplashView;
import com.talnovex.CleanSpirit.utils.AppUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PackageUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity implements SplashView, View.OnClickListener {

    /**
     * Holds the subscription of the first-launch background job; it is cleared in onDestroy so
     * that job's main-thread callback does not run on a destroyed screen.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * A single handler carries both the immediate scan step and the delayed navigation, so
     * onDestroy can drop them together.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private static final String TAG = "SplashActivity";

    /**
     * Keeps the activity only through a weak reference, so a message still queued for up to 500 ms
     * does not keep a finished activity alive; a message that arrives after collection is ignored
     * by the null check.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        private MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SplashActivity activity = mActivity.get();
            if (activity != null) {
                // An exception in either case is printed and swallowed, so a failure in
                // firstIntoApp skips the remaining SCAN_SD steps without crashing the app.
                try {
                    switch (msg.what) {
                        case INTO_MAIN_EVENT:
                            // Clears any other queued navigation message, so this handler starts
                            // HomeActivity only once.
                            removeMessages(INTO_MAIN_EVENT);
                            Intent intent = new Intent();
                            intent.setClass(activity, HomeActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case SCAN_SD:
                            activity.firstIntoApp();
                            // The flag is set either by into() or by a full grant in
                            // onRequestPermissionsResult; without it the scanner is marked
                            // finished without scanning.
                            if (AppStatusInfo.instance().isStoragePermission()) {
                                activity.scanSd();
                            } else {
                                Scanner.getInstance().scanFinish();
                            }

                            // login runs on every pass through this step; on the first launch of a
                            // version, the background job in firstIntoApp also calls it.
                            activity.presenter.login();
                            activity.initDefaultWhite();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private Presenter presenter;

    private static final int INTO_MAIN_EVENT = 1;
    private static final int SCAN_SD = 2;

    private static final int ANDROID_SDK_23 = 22;

    private ShimmerFrameLayout container;
    private View firstIntoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.LauncherTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.shimmer_text);
        container.startShimmer();
        firstIntoLayout = findViewById(R.id.first_into_layout);

        presenter = new Presenter(this);
        // The result comes back through onCheckNetWork.
        presenter.checkNetWorkUsable();
    }

    private void intoUi() {
        // Shared by returning users and by users who have just accepted the agreement; it swaps
        // the agreement panel for the loading elements.
        firstIntoLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.version_name)).setText("V" + AppUtils.getVersionName(this));

        ((MKLoader) findViewById(R.id.loading)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.company)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onCheckNetWork(boolean success) {
        if (success) {
            findViewById(R.id.disconnect_layout).setVisibility(View.GONE);
            // First launch of this version: show the agreement screen
            if ((boolean) SPUtils.get(this, "FirstInto" + AppUtils.getVersionCode(this), true)) {

                MyLog.d(TAG, "firstIntoLayout.setVisibility(View.VISIBLE) !!!!!!");
                firstIntoLayout.setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.user_agreement);
                // Underlines the two link texts; their clicks, like the buttons below, are routed
                // through onClick.
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.setOnClickListener(this);
                textView = findViewById(R.id.private_list);
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.setOnClickListener(this);
                findViewById(R.id.into).setOnClickListener(this);
                findViewById(R.id.exit).setOnClickListener(this);
                // The loading elements stay hidden while the agreement panel is shown; intoUi
                // makes them visible again.
                findViewById(R.id.version_name).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.company).setVisibility(View.GONE);
            } else {
                // Returning users skip the panel and go straight to the permission check.
                intoUi();
                into();
            }
        } else {
            netDisconnect();
        }
    }

    private void netDisconnect() {
        // Hides both the shimmer and the agreement panel so only the disconnect layout and its
        // retry button remain.
        firstIntoLayout.setVisibility(View.GONE);
        findViewById(R.id.root_layout).setBackgroundResource(R.color.md_grey_110);
        container.setVisibility(View.GONE);
        findViewById(R.id.disconnect_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.retry).setOnClickListener(this);
    }

    private void into() {
        if (Build.VERSION.SDK_INT >= ANDROID_SDK_23) {
            // On a version's first launch the "FirstInto" flag is still true, because firstIntoApp
            // clears it later, so the dialog always appears then. On later launches it appears
            // only if the check file cannot be created.
            if ((boolean) SPUtils.get(this, "FirstInto" + AppUtils.getVersionCode(this), true) || !storagePermission()) {
                // First launch or storage not writable: ask for permissions
                requestPermissions(PERMISSIONS);
            } else {
                // No prompt is needed, so storage is marked available and the presenter init
                // starts; the flow resumes in onInitDatabaseFinish.
                AppStatusInfo.instance().gotStoragePermissions();
                presenter.init(getApplicationContext());
            }
        } else {
            AppStatusInfo.instance().gotStoragePermissions();
            presenter.init(getApplicationContext());
        }
    }

    /**
     * Tests write access by creating check.txt at the SD card root. A file that already exists
     * also counts as success, and any exception, such as a SecurityException, returns false.
     */
    private boolean storagePermission() {
        try {
            File file = new File(SdCardUtils.getSDCardPath() + "/check.txt");
            if (file.createNewFile() || file.exists()) {
                MyLog.d(TAG, "Storage permission ok !");
                return true;
            }
        } catch (Exception e) {
            MyLog.d(TAG, "storagePermission fail: " + MyLog.getStackTrace(e));
            return false;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a pending INTO_MAIN_EVENT from opening HomeActivity after
        // this screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        presenter.onDestroy();
        compositeDisposable.clear();
    }

    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * All five must come back granted in one request for the storage flag to be set.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Explains why the permissions are needed before requesting them.
     *
     * @param permissions permissions to request
     */
    private void requestPermissions(final String... permissions) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t\u4e3a\u4e86\u66f4\u597d\u7684\u4f53\u9a8c\u6e05\u7406\u529f\u80fd\uff0cApp\u9700\u8981\u7533\u8bf7\u4e00\u4e9b\u5fc5\u8981\u7684\u6743\u9650:\r\n" +
                "\t\t\u3010\u5b58\u50a8\u6743\u9650\u3011\u7528\u4e8e\u626b\u63cf\u4e0e\u6e05\u7406\u65e0\u7528\u6587\u4ef6\r\n" +
                "\t\t\u3010\u8bfb\u53d6\u5df2\u5b89\u88c5\u5305\u540d\u5217\u8868\u3011\u7528\u4e8e\u68c0\u6d4b\u5378\u8f7d\u6b8b\u7559\u6587\u4ef6\r\n");
        builder.setTitle(R.string.help);
        builder.setPositiveButton("\u540c\u610f\u7533\u8bf7",
                (dialog, which) -> {
                    dialog.dismiss();
                    // The system result arrives in onRequestPermissionsResult with
                    // PERMISSION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(SplashActivity.this, permissions, PERMISSION_REQUEST_CODE);
                });
        builder.setNegativeButton("\u4e0d\u540c\u610f",
                (dialog, which) -> {
                    dialog.dismiss();
                    // Declining skips the system prompt and continues without setting the storage
                    // flag, so SCAN_SD later marks the scan finished instead of scanning.
                    allPermissionsGranted();
                });
        Dialog dialog = builder.create();
        // Because the dialog cannot be cancelled, back presses and outside taps do not dismiss it;
        // one of the two buttons must be chosen, and both lead to presenter init.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void allPermissionsGranted() {
        // Called on both the grant and the decline paths; it only starts the presenter init.
        presenter.init(getApplicationContext());
    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A different request code or any single denial leaves the storage flag unset.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            MyLog.d(TAG, "allPermissionsGranted");
            AppStatusInfo.instance().gotStoragePermissions();
        } else {
            MyLog.d(TAG, "showMissingPermissionDialog");
        }
        // Init continues whatever the outcome, so startup never stalls on this result.
        allPermissionsGranted();
    }

    /**
     * Scans for any denial: {GRANTED, DENIED} returns false at the second entry. An empty array,
     * which the platform delivers when the request is interrupted, returns true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.into:
                // Entry requires the agree box to be ticked; otherwise a warning toast appears and
                // the panel stays.
                if (((CheckBox) findViewById(R.id.agree)).isChecked()) {
                    intoUi();
                    into();
                } else {
                    Toasty.warning(this, getString(R.string.agree_tip), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.exit:
                // Ends the whole process at once rather than just finishing this activity.
                System.exit(0);
                break;
            case R.id.user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.private_list:
                startActivity(new Intent(this, PrivateActivity.class));
                break;
            case R.id.retry:
                // Re-runs the network check; on success, onCheckNetWork hides the disconnect
                // layout and continues.
                presenter.checkNetWorkUsable();
                break;
        }
    }

    private void init() {
        // Clearing first means a repeated database callback replaces the queued messages instead
        // of adding to them.
        mHandler.removeCallbacksAndMessages(null);

        if (!NetUtils.isConnected(this)) {
            // When offline, navigation waits only 200 ms and the app path is initialized here.
            mHandler.sendEmptyMessageDelayed(SplashActivity.INTO_MAIN_EVENT, 200);
            MyLog.d(TAG, "initUserInfo app path");
            PathApp.instance().init();
        } else {
            mHandler.sendEmptyMessageDelayed(SplashActivity.INTO_MAIN_EVENT, 500);
        }
        // SCAN_SD is sent with no delay, so it runs before the delayed navigation, while the
        // scan's background work can still be running when HomeActivity opens.
        mHandler.sendEmptyMessage(SplashActivity.SCAN_SD);

        presenter.initBackup();

        // The bind call runs only while this preference is false, which is also its default.
        if (!(boolean) SPUtils.get(this, "has_bind_we_chat", false)) {
            presenter.bindWeChat();
        }
    }

    @Override
    public void onInitDatabaseFinish() {
        init();
    }

    private void firstIntoApp() {
        if ((boolean) SPUtils.get(this, "FirstInto" + AppUtils.getVersionCode(this), true)) {
            // The flag is cleared before the background job runs; the error handler sets it back
            // to true so the next launch repeats this setup.
            SPUtils.put(this, "FirstInto" + AppUtils.getVersionCode(MyApplication.getContext()), false);
            Observable observable = Observable.create(emitter -> {
                // The arguments are ordered value then key, which matches the parameter order of
                // both the insert and the update statement, so one array serves either.
                SqLiteProxy.instance().saveSql(
                        "app_setting.db",
                        "insert into app_setting(value, key) values(?, ?)",
                        "update app_setting set value=? where key = ?",
                        new Object[]{"open", "upload_setting"});

                presenter.readLocalAppData();

                presenter.login();

                initAutoStart();

                // The single emitted item triggers the main-thread subscriber, which then loads
                // the paths.
                emitter.onNext(0);
            });
            compositeDisposable.add(
                    observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(data -> {
                                // On a first launch the path loads wait for the background setup;
                                // on later launches they run right away.
                                presenter.getAppPath();
                                presenter.getWhitePath();
                            }, e -> {
                                SPUtils.put(this, "FirstInto" + AppUtils.getVersionCode(MyApplication.getContext()), true);
                            }));
        } else {
            presenter.getAppPath();
            presenter.getWhitePath();
        }
    }

    /**
     * Walks the installed packages and, for the first one matching either listed package name,
     * stores it and its auto-start settings activity under two preference keys, then returns. If
     * neither package is installed, nothing is stored.
     */
    private void initAutoStart() {
        for (PackageInfo packageInfo : PackageUtils.getInstance().getPackageInfo()) {
            String packageName = packageInfo.packageName;
            switch (packageName) {
                case "com.miui.securitycenter":
                    SPUtils.put(this, "AUTO_START_PACKAGE_NAME", packageInfo.packageName);
                    SPUtils.put(this, "AUTO_START_ACTIVITY", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                    return;
                case "com.letv.android.letvsafe":
                    SPUtils.put(this, "AUTO_START_PACKAGE_NAME", packageInfo.packageName);
                    SPUtils.put(this, "AUTO_START_ACTIVITY", "com.letv.android.letvsafe.AutobootManageActivity");
                    return;
            }
        }
    }

    private void initDefaultWhite() {
        // Runs once per version code: the default of -1 means no seeding has happened yet, and the
        // 1 is written before the background inserts, so a second call does not seed again.
        if ((int) SPUtils.get(this, "INIT_DEFAULT_WHITH" + AppUtils.getVersionCode(this), -1) < 0) {
            SPUtils.put(this, "INIT_DEFAULT_WHITH" + AppUtils.getVersionCode(this), 1);
            ThreadPoolUtils.getThread().execute(() -> {
                // Five rows are added for primary storage, each row a path plus a display name.
                SqLiteProxy.instance().execSql("white_folder.db",
                        "insert into white_folder(path, name) values(?, ?)",
                        new Object[]{
                                SdCardUtils.getSDCardPath() + "/qqmusic/song",
                                "song"
                        });
                SqLiteProxy.instance().execSql("white_folder.db",
                        "insert into white_folder(path, name) values(?, ?)",
                        new Object[]{
                                SdCardUtils.getSDCardPath() + "/netease/cloudmusic/Music",
                                "Music"
                        });
                SqLiteProxy.instance().execSql("white_folder.db",
                        "insert into white_folder(path, name) values(?, ?)",
                        new Object[]{
                                SdCardUtils.getSDCardPath() + "/netease/cloudmusic/Cache",
                                "Music"
                        });
                SqLiteProxy.instance().execSql("white_folder.db",
                        "insert into white_folder(path, name) values(?, ?)",
                        new Object[]{
                                SdCardUtils.getSDCardPath() + "/Pictures",
                                "Pictures"
                        });
                SqLiteProxy.instance().execSql("white_folder.db",
                        "insert into white_folder(path, name) values(?, ?)",
                        new Object[]{
                                SdCardUtils.getSDCardPath() + "/Android/data/com.tencent.tmgp.sgame",
                                "sgame"
                        });
                // With an external card present, four more rows are added, nine in all; the
                // cloudmusic Music and Cache folders both use the name "Music".
                if (SdCardUtils.hasExtSdPath()) {
                    SqLiteProxy.instance().execSql("white_folder.db",
                            "insert into white_folder(path, name) values(?, ?)",
                            new Object[]{
                                    SdCardUtils.getExtSDCardPath() + "/qqmusic/song",
                                    "song"
                            });
                    SqLiteProxy.instance().execSql("white_folder.db",
                            "insert into white_folder(path, name) values(?, ?)",
                            new Object[]{
                                    SdCardUtils.getExtSDCardPath() + "/netease/cloudmusic/Music",
                                    "Music"
                            });
                    SqLiteProxy.instance().execSql("white_folder.db",
                            "insert into white_folder(path, name) values(?, ?)",
                            new Object[]{
                                    SdCardUtils.getExtSDCardPath() + "/netease/cloudmusic/Cache",
                                    "Music"
                            });
                    SqLiteProxy.instance().execSql("white_folder.db",
                            "insert into white_folder(path, name) values(?, ?)",
                            new Object[]{
                                    SdCardUtils.getExtSDCardPath() + "/Pictures",
                                    "Pictures"
                            });
                }
            });
        }
    }

    private void scanSd() {
        // Runs on the thread pool so storage setup and scanning stay off the main thread.
        ThreadPoolUtils.getThread().execute(() -> {
            SdCardUtils.init();
            // On a full disk, presenter.preDelete runs before the scanner starts.
            if (SdCardUtils.isFullDisk()) {
                MyLog.d(TAG, "isFullDisk !!!!");
                presenter.preDelete();
            }
            Scanner.getInstance().start(MyApplication.getContext());
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity; onDestroy then removes queued messages, so navigation
        // does not follow.
        finish();
    }

    private void initPermissions() {
    }
}
