/*
 * Drives the app's home screen: a MaterialViewPager header showing memory, storage and message
 * info, a custom action bar with the user's avatar, name and ID, and one fragment page. onCreate
 * builds the UI, asks HomePresenter for the progress and message data, and starts a file scan on a
 * pool thread once a probe file proves storage is writable. The presenter reports back through the
 * HomeView callbacks, and EventBus events from elsewhere adjust the header or refresh storage and
 * user info. The activity is registered with EventBus from onCreate until onDestroy, and a back
 * press either finishes it, shows a one-time review prompt or sends the task to the home screen.
 */
package com.talnovex.clean.module.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.home.bean.ProgressInfo;
import com.talnovex.clean.module.home.event.CleanFinishEvent;
import com.talnovex.clean.module.home.event.GotPermissionEvent;
import com.talnovex.clean.module.home.event.RemoveFeatureEvent;
import com.talnovex.clean.module.home.event.RemoveTitleEvent;
import com.talnovex.clean.module.home.presenter.HomePresenter;
import com.talnovex.clean.module.home.view.HomeView;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.setting.SettingActivity;
import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.DensityUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.ReviewDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppCompatActivity implements HomeView, View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
    private TextView userName;
    private MaterialViewPager mViewPager;
    /**
     * Set each time the pager adapter creates its page, so it holds the latest fragment; it stays
     * null until then, which onBackPressed checks.
     */
    private RecyclerViewFragment fragment;
    /**
     * Built while the activity is constructed, with the activity as its HomeView, so results
     * arrive through the on* callbacks below.
     */
    private final HomePresenter homePresenter = new HomePresenter(this);
    private final static int ANDROID_SDK_23 = 22;
    private ImageView avatar, msgIcon;
    private TextView msgTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyLog.d(TAG, "onCreate");
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("");
        mViewPager = findViewById(R.id.materialViewPager);
        mViewPager.notifyHeaderChanged();
        Toolbar toolbar = mViewPager.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                setCustomActionBar(actionBar);
            }
        }
        mViewPager.setOnClickListener(v -> MyLog.d(TAG, "mViewPager.setOnClickListener"));
        initPager();
        if (Build.VERSION.SDK_INT >= ANDROID_SDK_23) {
            // The presenter is initialised only when the per-version "FirstInto" flag, keyed by
            // the version code, exists and is false; a missing flag reads as true and skips it.
            if (!(boolean) SPUtils.get(this, "FirstInto" + AppUtils.getVersionCode(this), true)) {
                homePresenter.init(getApplicationContext());
            }
        }
        // When the probe fails, no scan starts here; it starts later from
        // onRequestPermissionsResult once every permission requested through requestPermissions is
        // granted.
        if (storagePermission()) {
            AppStatusInfo.instance().gotStoragePermissions();
            allPermissionsGranted();
        }
        AppStatusInfo.instance().initBackup();
    }

    private void setCustomActionBar(ActionBar actionBar) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.home_actionbar, null);
        actionBar.setCustomView(view, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        avatar = view.findViewById(R.id.avatar);
        userName = view.findViewById(R.id.userName);
        TextView userId = view.findViewById(R.id.userId);
        // -1 marks "no ID yet"; the generated ID is stored, so it is created once and reused on
        // later launches.
        int id = (int) SPUtils.get(this, "user_id", -1);
        if (id == -1) {
            // The remainder keeps the ID below 100,000,000 so it fits an int, e.g. 123456789012 ms
            // gives 56789012.
            id = (int) (System.currentTimeMillis() % 100000000);
            SPUtils.put(this, "user_id", id);
        }
        userId.setText(String.format(Locale.CHINA, "ID:%d", id));
        view.findViewById(R.id.user_layout).setOnClickListener(this);
    }

    private void refreshUserInfo() {
        String headPath = (String) SPUtils.get(this, "HEAD_PATH", "");
        // Skipping the memory cache makes a new image saved under the same path show up instead of
        // a cached bitmap; the placeholder shows while loading and the same image on failure.
        Glide.with(this)
                .load(headPath)
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.hhe)
                        .error(R.mipmap.hhe)
                )
                .into(avatar);
        avatar.setBackground(null);
        String nickName = (String) SPUtils.get(this, "nick_name", "");
        int userType = (int) SPUtils.get(this, "userType", 0);
        if (!StringUtils.isEmpty(nickName)) {
            // userType 1 marks a VIP: a nickname gets a "[VIP]" suffix, and with no nickname the
            // VIP label replaces the app name.
            if (userType == 1) {
                nickName += "[VIP]";
            }
            userName.setText(nickName);
        } else {
            if (userType == 1) {
                userName.setText(getString(R.string.clean_vip));
            } else {
                userName.setText(getString(R.string.app_name));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume");
        // Prefs are painted at once; updateUserType may then trigger onUserType, which repaints
        // with the new type.
        refreshUserInfo();
        homePresenter.updateUserType();
    }


    /**
     * Probes write access by creating and deleting a file at the SD card root; any exception
     * counts as no permission.
     */
    public boolean storagePermission() {
        try {
            String path = SdCardUtils.getSDCardPath() + "/check_t.txt";
            File file = new File(path);
            // createNewFile returns false when the file already exists, so a probe file left
            // behind also makes this return false.
            if (file.createNewFile()) {
                if (file.exists()) {
                    MyLog.d(TAG, "Storage permission ok !");
                    file.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            MyLog.d(TAG, "storagePermission fail: " + MyLog.getStackTrace(e));
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLog.d(TAG, "onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Ends the whole process once this activity is destroyed, so nothing started from here
        // (scanner threads, the Netty client) outlives it; code placed after this line never runs.
        // A screen recreated for a configuration change (rotation) goes on with them.
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }


    /**
     * Permissions the activity can ask for through requestPermissions; the storage pair covers the
     * access storagePermission probes for.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 申请权限
     */
    public void requestPermissions(String... permissions) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t为了更好的体验清理功能，App需要申请一些必要的权限:\r\n" +
                "\t\t【存储权限】用于扫描与清理无用文件\r\n" +
                "\t\t【读取已安装包名列表】用于检测卸载残留文件\r\n");
        builder.setTitle(R.string.help);
        builder.setPositiveButton("同意申请", (dialog, which) -> {
            dialog.dismiss();
            ActivityCompat.requestPermissions(HomeActivity.this, permissions, PERMISSION_REQUEST_CODE);
        });
        builder.setNegativeButton("不同意", (dialog, which) -> {
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 所有权限被允许后的回调
     */
    private void allPermissionsGranted() {
        // Subscribers are told permissions arrived before the scan starts; without storage access
        // the scanner is marked finished so it never stays in a running state.
        EventBus.getDefault().post(new GotPermissionEvent());
        if (AppStatusInfo.instance().isStoragePermission()) {
            scanSd();
        } else {
            Scanner.getInstance().scanFinish();
        }
    }

    /**
     * 申请权限(动态申请权限)后的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage access is recorded only when every result is granted; a partial grant just logs
        // and nothing scans.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            MyLog.d(TAG, "allPermissionsGranted");
            //用户允许改权限
            AppStatusInfo.instance().gotStoragePermissions();
            allPermissionsGranted();
        } else {
            MyLog.d(TAG, "showMissingPermissionDialog");
        }
    }

    // 有权限没有通过，需要申请
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Any single denial fails the check; an empty result array yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onInitDatabaseFinish() {
        homePresenter.initBackup();
    }

    /**
     * Runs off the main thread: SdCardUtils is initialised before the full-disk check, and when
     * the disk is full preDelete runs before the scanner starts.
     */
    private void scanSd() {
        //扫描SD
        ThreadPoolUtils.getThread().execute(() -> {
            SdCardUtils.init();
            if (SdCardUtils.isFullDisk()) {
                MyLog.d(TAG, "isFullDisk !!!!");
                homePresenter.preDelete();
            }
            Scanner.getInstance().start(MyApplication.getContext());
        });
    }

    /**
     * 初始化导航
     */
    private void initPager() {
        mViewPager.getViewPager().setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Each call replaces the field, so onBackPressed asks the latest page whether it
                // is back at its home state.
                fragment = RecyclerViewFragment.newInstance();
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        mViewPager.setMaterialViewPagerListener(page -> HeaderDesign.fromColorResAndUrl(
                com.talnovex.CleanSpirit.R.color.green,
                R.mipmap.bg2));

        // The limit equals the page count (1), so the single page is never dropped when off
        // screen.
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
        msgIcon = mViewPager.findViewById(com.talnovex.CleanSpirit.R.id.msg_icon);
        msgTextView = mViewPager.findViewById(com.talnovex.CleanSpirit.R.id.msg);
        // Memory, storage and message data load asynchronously and come back through
        // onMemoryProgress, onStorageProgress and onMsg.
        homePresenter.getMemoryProgress(this);
        homePresenter.getStorageProgress(this);
        homePresenter.getMsg();
    }


    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    public void onMemoryProgress(ProgressInfo progressInfo) {
        mViewPager.setMemoryInfo(progressInfo.getProgress(), progressInfo.getInfo());
    }

    @Override
    public void onStorageProgress(ProgressInfo progressInfo) {
        mViewPager.setStorageInfo(progressInfo.getProgress(), progressInfo.getInfo());
    }

    @Override
    public void onMsg(List<String> list) {
        // Messages are joined with two tabs after each, e.g. ["a","b"] becomes "a\t\tb\t\t"; null
        // or empty hides the icon and text.
        if (list != null && !list.isEmpty()) {
            msgIcon.setVisibility(View.VISIBLE);
            msgTextView.setVisibility(View.VISIBLE);
            StringBuilder msgStr = new StringBuilder();
            for (String info : list) {
                msgStr.append(info).append("\t\t");
            }
            msgTextView.setText(msgStr.toString());
        } else {
            msgIcon.setVisibility(View.GONE);
            msgTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserType() {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveFeatureEvent event) {
        // The header scrolls by 80 dp, converted to pixels for this screen's density.
        mViewPager.scrolledHead(DensityUtils.dp2px(this, 80));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTitleEvent event) {
        // Scrolls the header by 35 dp, the smaller offset used when a title is removed.
        mViewPager.scrolledHead(DensityUtils.dp2px(this, 35));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanFinishEvent event) {
        // A finished clean changes free space, so only the storage bar is reloaded.
        homePresenter.getStorageProgress(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatLoginEvent event) {
        if (event.isSuccess()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // When the Netty client is open or the page is back at its home state, the activity is not
        // finished; the home screen is brought forward instead.
        boolean backToHome = fragment != null && fragment.isBackToHome();
        if (!NettyClient.instance().isOpen() && !backToHome) {
            // The counter defaults to 1 and rises on every back press that reaches this branch;
            // e.g. press one stores 2 and finishes, and the next such press, with review still 1,
            // shows the prompt, stores 3 and keeps the activity open, after which presses finish
            // as normal.
            int clickTimes = (int) SPUtils.get(this, "MAIN_USER_TIP", 1);//点几次返回
            int review = (int) SPUtils.get(this, "review", 1);//是否弹出评价
            if (clickTimes == 2 && review == 1) {
                showReviewTip();
                SPUtils.put(HomeActivity.this, "MAIN_USER_TIP", clickTimes + 1);
            } else {
                SPUtils.put(HomeActivity.this, "MAIN_USER_TIP", clickTimes + 1);
                finish();
            }
        } else {
            // Going to the launcher with a new task keeps this activity and its process running in
            // the background.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }


    /**
     * 显示推荐tip 并进入应用商城
     */
    private void showReviewTip() {
        ReviewDialog.Builder builder = new ReviewDialog.Builder(this);
        builder.setMessage(getString(R.string.remark_tip));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.remark), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market URI opens this package's store page; with no app to handle it,
            // ActivityNotFoundException is caught and a toast shown.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                MyLog.d(TAG, "ActivityNotFoundException");
                Toasty.error(this, getString(R.string.no_app_store_tip), Toast.LENGTH_SHORT).show();
            }
        });
        // A failure showing the dialog is caught and logged, so the back press that led here does
        // not crash the app.
        try {
            builder.create().show();
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        }
    }
}
