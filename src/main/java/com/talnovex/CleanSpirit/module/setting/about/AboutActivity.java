/*
 * Shows the app's about screen with the installed version, a rate-in-store entry, a link to the
 * thanks screen and a version row that starts a download once an upgrade has been found. onCreate
 * displays the local version and immediately calls checkUpgrade with the stored user id. The check
 * runs on a pool thread, and its result is delivered on the main thread, where it sets
 * hasNewVersion and apkUrl for onClick to read later. Subscriptions are gathered in
 * compositeDisposable and cleared in onDestroy, so a late response does not reach a destroyed
 * screen.
 */
package com.talnovex.CleanSpirit.module.setting.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.app.bean.UpgradeBean;
import com.talnovex.CleanSpirit.module.update.DownloadService;
import com.talnovex.CleanSpirit.utils.AppUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the upgrade-check subscription; onDestroy clears it.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private TextView versionName;
    /**
     * The version name with a "V" prefix; for example, version name 1.2.3 becomes V1.2.3. It is
     * reused as the fallback text and as the argument of the new-version message.
     */
    private String currentVersionName;

    /**
     * Download address of the newer build. It is set only when the upgrade check returns data, and
     * read only when hasNewVersion is true.
     */
    private String apkUrl;
    private final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Stays false until a check with code 0 returns data; while it is false, tapping the version
     * row does nothing.
     */
    private boolean hasNewVersion = false; // 是否有新版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        versionName = findViewById(R.id.version_name);
        String version = AppUtils.getVersionName(getApplicationContext());
        currentVersionName = "V"+version;
        if (null != versionName){
            versionName.setText(currentVersionName);
        }
        findViewById(R.id.good).setOnClickListener(this);
        findViewById(R.id.thank).setOnClickListener(this);
        findViewById(R.id.version_info).setOnClickListener(this);

        // Reads the stored user id with -1 as the default, so a user with no stored id still
        // triggers a check with -1 in the URL. The cast assumes the value was saved as an Integer.
        checkUpgrade((Integer) SPUtils.get(MyApplication.getContext(), "user_id", -1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the pending check, so its callback cannot update views after the
        // activity is destroyed.
        compositeDisposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good:
                String title = "关于";
                Map<String, String> map = new HashMap<>();
                map.put("source", title);
                Intent it1 = new Intent(Intent.ACTION_VIEW);
                // The market scheme lets whichever store app is installed open the details page
                // for this package.
                it1.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(it1);
                } catch (ActivityNotFoundException e) {
                    Toasty.error(AboutActivity.this, getString(R.string.no_app_store_tip), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.thank:
                Intent intent = new Intent(this, ThankActivity.class);
                startActivity(intent);
                break;
            case R.id.version_info:
                // A tap is ignored until an upgrade has been found. The download URL goes to
                // DownloadService under the extra key "DownloadService".
                if (hasNewVersion) {
                    Intent intentUpdate = new Intent(this, DownloadService.class);
                    intentUpdate.putExtra("DownloadService", apkUrl);
                    startService(intentUpdate);
                    Toasty.info(this, R.string.begin_download, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /****************
     *
     * 发起添加QQ群流程
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     * */
    public boolean joinQQGroup(String key) {
        // Builds a deep link that carries the group key, appended to the URL exactly as it was
        // passed in.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Any exception from startActivity is caught, not only ActivityNotFoundException, and
            // is reported as false after a toast.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toasty.error(AboutActivity.this, getString(R.string.no_install), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 检查是否有新版本
     */
    public void checkUpgrade(int userId) {
        // The URL path carries the user id and then the installed version code; for example, user
        // 42 on version code 7 gives .../upgrade/42/7.
        String url = "http://www.cleaner.example/cleaner-app/upgrade/" + userId + "/"
                + AppUtils.getVersionCode(MyApplication.getContext());
        Observable<UpgradeBean> observable = NetRequestUtils.getHttp(url, UpgradeBean.class);
        // The request runs on the shared pool thread, and its callbacks run on the main thread
        // because they change versionName. Failures are only logged, so the screen keeps showing
        // the local version.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upgradeBean -> {
                    // A non-zero code or a finishing activity leaves the text unchanged. Code 0
                    // with data means an upgrade exists, and code 0 without data means the
                    // installed build is current.
                    if (upgradeBean.getCode() == 0 && !isFinishing()){
                        if (upgradeBean.getData() != null) {
                            hasNewVersion = true;
                            MyLog.d(TAG, "checkUpgrade " + upgradeBean.getData().getVersion_name());
                            // The has_new_version format string takes currentVersionName as its
                            // only argument.
                            versionName.setText(String.format(Locale.CHINA, getString(R.string.has_new_version), currentVersionName));
                            apkUrl = upgradeBean.getData().getApk_url();
                        } else {
                            versionName.setText(currentVersionName);
                        }
                    }
                }, throwable -> MyLog.d(TAG, "checkUpgrade: " + MyLog.getStackTrace(throwable))));
    }
}
