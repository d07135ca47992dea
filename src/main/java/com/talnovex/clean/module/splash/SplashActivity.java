/*
 * Startup screen that checks the network through the presenter and then shows one of three states.
 * When offline it shows a retry panel. When the agreement for the current version has not been
 * accepted, it shows the agreement panel. Otherwise it shows the loading view and moves on. Moving
 * on goes through init, which asks the presenter for the app path and posts message 1 to
 * SplashHandler. That handler starts MainActivity and finishes the splash. The handler holds the
 * activity only weakly, and onDestroy clears its queue and shuts down the presenter and
 * disposables. The retry button, the agreement links and the panel buttons all go through onClick
 * by view id.
 */
package com.talnovex.clean.module.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.UserAgreementActivity;
import com.talnovex.clean.module.setting.protocol.PrivateActivity;

import java.lang.ref.WeakReference;
import es.dmoral.toasty.Toasty;
import io.reactivex.disposables.CompositeDisposable;

import com.talnovex.clean.module.splash.presenter.Presenter;
import com.talnovex.clean.module.splash.view.SplashView;
import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.NetUtils;
import com.talnovex.clean.utils.SPUtils;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity implements SplashView, View.OnClickListener {
    /**
     * The handler is static and holds only a weak reference, so a message handled after the
     * activity has been collected finds null and does nothing.
     */
    private final SplashHandler handler = new SplashHandler(new WeakReference<>(this));
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ShimmerFrameLayout shimmerText;
    private Presenter presenter;
    private View firstIntoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the window and the
        // inflated views use it.
        setTheme(R.style.LauncherTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0));
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        shimmerText = findViewById(R.id.shimmer_text);
        shimmerText.startShimmer();

        firstIntoLayout = findViewById(R.id.first_into_layout);

        presenter = new Presenter(this);
        presenter.checkNetWorkUsable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so a queued message 1 cannot start
        // MainActivity after the splash is destroyed.
        handler.removeCallbacksAndMessages(null);
        presenter.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckNetWork(boolean connected) {
        if (connected) {
            findViewById(R.id.disconnect_layout).setVisibility(View.GONE);

            // The key includes the version code, so version 12 reads "FirstInto12". After an
            // update to 13 the key is new, and the agreement panel shows again.
            final String key = "FirstInto" + AppUtils.getVersionCode(this);
            // The flag defaults to true, so a missing entry counts as a first launch; agreeing
            // (Into with the box ticked) sets it to false.
            final boolean firstInto = SPUtils.get(this, key, Boolean.TRUE);
            if (!firstInto) {
                showLoading();
                init();
            } else {
                MyLog.log("SplashActivity", "firstIntoLayout.setVisibility(View.VISIBLE) !!!!!!");
                firstIntoLayout.setVisibility(View.VISIBLE);
                TextView userAgreement = findViewById(R.id.user_agreement);
                // setFlags replaces the paint's whole flag set with the underline flag alone.
                userAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                userAgreement.setOnClickListener(SplashActivity.this);

                TextView privateList = findViewById(R.id.private_list);
                privateList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                privateList.setOnClickListener(SplashActivity.this);

                findViewById(R.id.into).setOnClickListener(SplashActivity.this);
                findViewById(R.id.exit).setOnClickListener(SplashActivity.this);

                // The version, loader and company views stay hidden while the panel is up, and
                // showLoading makes them visible again.
                findViewById(R.id.version_name).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.company).setVisibility(View.GONE);
            }
        } else {
            showDisconnected();
        }
    }

    /**
     * Swaps the agreement panel for the version name, the loader and the company view while init
     * waits to open the main screen.
     */
    private void showLoading() {
        firstIntoLayout.setVisibility(View.GONE);

        TextView version = findViewById(R.id.version_name);
        version.setText(AppUtils.getVersionName(this));

        MKLoader progressBar = findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);

        TextView company = findViewById(R.id.company);
        company.setVisibility(View.VISIBLE);
    }

    private void showDisconnected() {
        firstIntoLayout.setVisibility(View.GONE);

        // When offline, the background turns grey and the shimmer text is hidden, and the retry
        // button is wired to onClick.
        findViewById(R.id.root_layout).setBackgroundResource(R.color.md_grey_110);
        shimmerText.setVisibility(View.GONE);

        findViewById(R.id.disconnect_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.retry).setOnClickListener(this);
    }

    private void init() {
        // Clearing earlier messages first leaves at most one pending message 1, however many times
        // init runs.
        handler.removeCallbacksAndMessages(null);
        MyLog.log("SplashActivity", "initUserInfo app path");
        presenter.getAppPath();
        // The presenter call is made before this check. Offline waits 200 ms and online waits 500
        // ms, and both paths then open the main screen.
        if (!NetUtils.isConnected(this)) {
            handler.sendEmptyMessageDelayed(1, 200L);
            return;
        }

        handler.sendEmptyMessageDelayed(1, 500L);
    }

    private static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        private SplashHandler(WeakReference<SplashActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final SplashActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // Message 1 opens the main screen
                    if (msg.what == 1) {
                        // Drops any other queued copy of message 1, so the main screen is started
                        // only once.
                        removeMessages(1);
                        final Intent intent = new Intent();
                        intent.setClass(activity, MainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the splash instead of running the default back handling.
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Runs the check again, and the result comes back through onCheckNetWork.
                presenter.checkNetWorkUsable();
                break;
            case R.id.user_agreement:
                final Intent userAgreementIntent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                startActivity(userAgreementIntent);
                break;

            case R.id.private_list:
                final Intent privateListIntent = new Intent(SplashActivity.this, PrivateActivity.class);
                startActivity(privateListIntent);
                break;

            case R.id.into:
                final CheckBox checkBox = findViewById(R.id.agree);
                if (checkBox.isChecked()) {
                    // The agreement is recorded for this version, so later starts skip the panel.
                    SPUtils.put(this, "FirstInto" + AppUtils.getVersionCode(this), false);
                    showLoading();
                    init();
                } else {
                    // When the box is not ticked, nothing is stored and the panel stays up.
                    Toasty.warning(SplashActivity.this, getString(R.string.agree_tip), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.exit:
                // Ends the whole process at once rather than just finishing this activity.
                System.exit(0);
                break;
            default:
        }
    }
}
