/*
 * Shows the app version and checks the server for an upgrade. It also handles taps on four rows:
 * rate the app in a store, open the thanks screen, download a newer APK, and copy a record number
 * then offer to open a web page. onCreate wires the listeners and starts checkUpgrade. Its
 * response arrives on the main thread in showUpgrade, which sets hasNewVersion and apkUrl; onClick
 * reads those later. The request's subscription lives in disposables and is cleared in onDestroy.
 */
package com.talnovex.clean.module.setting.about;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.app.bean.UpgradeBean;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.module.update.DownloadService;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.ApiClient;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;

import com.talnovex.clean.widget.Dialog.CustomDialog;

import io.reactivex.schedulers.Schedulers;

import com.talnovex.clean.utils.ToastUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the upgrade request; clearing it in onDestroy disposes it, so a late response is not
     * delivered to a destroyed activity.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    private TextView versionNameView;
    /**
     * Built in onCreate as "V" plus the app version name. For example, 2.0.1 gives "V2.0.1".
     */
    private String versionName;
    /**
     * Set only when the server reports a new version; the version_info tap passes it to
     * DownloadService.
     */
    private String apkUrl;
    private final String TAG = AboutActivity.class.getSimpleName();
    /**
     * Stays false until a successful response carries data, so until then a tap on version_info
     * does nothing.
     */
    private boolean hasNewVersion = false;

    private void showUpgrade(UpgradeBean bean) {
        // Only code 0 is handled. Any other code, or a finishing activity, leaves the label as
        // onCreate set it.
        if (bean.getCode() == 0 && !isFinishing()) {
            if (bean.getData() != null) {
                hasNewVersion = true;
                MyLog.d(TAG, "checkUpgrade " + bean.getData().getVersion_name());
                // The label is formatted from the current versionName; the server's version name
                // is only logged.
                versionNameView.setText(String.format(Locale.CHINA, getString(R.string.has_new_version), versionName));
                apkUrl = bean.getData().getApk_url();
            } else {
                versionNameView.setText(versionName);
            }
        }
    }

    private void onUpgradeError(Throwable throwable) {
        // Errors are only logged, so the label keeps the plain version and hasNewVersion stays
        // false.
        MyLog.d(TAG, "checkUpgrade: " + MyLog.getStackTrace(throwable));
    }

    public void checkUpgrade(int userId) {
        // userId is -1 when none is stored. Locale.US keeps the %d digits ASCII in the URL path.
        Observable<UpgradeBean> observable = ApiClient.request(String.format(Locale.US, "https://www.app-server.example/cleaner-app/upgrade/%d/%s", userId, AppUtils.getChannel(MyApplication.getContext())),
                UpgradeBean.class);
        // The request runs on the shared executor, and the result is delivered on the main thread
        // so showUpgrade can touch views.
        disposables.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUpgrade, this::onUpgradeError));
    }

    /**
     * Positive button of the backup_info dialog: it closes the dialog, then hands the URL to any
     * activity that views it.
     */
    private void openBeianQuery(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery"));
        startActivity(intent);
    }

    /**
     * Negative button: it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Cases that build a toast store it here, and it is shown once after the switch;
        // backup_info shows its own toast directly.
        Toast toast = null;
        switch (v.getId()) {
            case R.id.good:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // If no app handles the market: URI, startActivity throws
                    // ActivityNotFoundException, and a tip toast is shown instead.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    toast = ToastUtils.makeTip(this, getString(R.string.no_app_store_tip), 0);
                }
                break;
            case R.id.thank:
                startActivity(new Intent(this, ThankActivity.class));
                break;
            case R.id.version_info:
                if (hasNewVersion) {
                    intent = new Intent(this, DownloadService.class);
                    // The download URL travels under the extra key "DownloadService".
                    intent.putExtra("DownloadService", apkUrl);
                    startService(intent);
                    toast = ToastUtils.makeTextRes(this, R.string.begin_download, 0);
                }
                break;
            case R.id.backup_info:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The fixed text is put on the clipboard under the label backup_info, then a
                // confirmation toast and a dialog follow.
                ClipData clip = ClipData.newPlainText("backup_info", "粤ICP备00000000号-1A");
                clipboard.setPrimaryClip(clip);
                ToastUtils.makeText(this, "已复制备案号", 0).show();
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t即将启动浏览器访问国家网信办官网");
                builder.setTitle(R.string.tip);
                builder.setPositiveButton(R.string.ok, this::openBeianQuery);
                builder.setNegativeButton(R.string.cancel, AboutActivity::dismissDialog);
                builder.create().show();
        }
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The insets controller comes from the first child of the content view. When one is found,
        // dark status-bar icons are requested.
        WindowInsetsControllerCompat rootWindowInsets = ViewCompat.getWindowInsetsController(((ViewGroup) getWindow().getDecorView().
                findViewById(android.R.id.content)).getChildAt(0));
        if (rootWindowInsets != null) {
            rootWindowInsets.setAppearanceLightStatusBars(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        versionNameView = findViewById(R.id.version_name);
        versionName = "V" + AppUtils.getVersionName(getApplicationContext());
        if (versionNameView != null) {
            versionNameView.setText(versionName);
        }

        findViewById(R.id.good).setOnClickListener(this);
        findViewById(R.id.thank).setOnClickListener(this);
        findViewById(R.id.version_info).setOnClickListener(this);
        findViewById(R.id.backup_info).setOnClickListener(this);
        // The user id is read from preferences, with -1 when none is stored; the cast expects an
        // Integer to be stored.
        checkUpgrade((int) SPUtils.get(MyApplication.getContext(), "user_id", -1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the pending request and leaves the container reusable.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
