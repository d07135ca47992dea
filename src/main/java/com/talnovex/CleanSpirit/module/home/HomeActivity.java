/*
 * Main screen: a MaterialViewPager holding one RecyclerViewFragment page, under a custom action
 * bar that shows the stored avatar, nickname and a numeric user ID. HomePresenter gets this
 * activity as its HomeView and reports memory, storage, message and user-type results back through
 * the on* callbacks, which write into the pager header. EventBus events delivered on the main
 * thread collapse the header, reload storage after a clean and react to WeChat login. A back press
 * either brings the launcher forward or finishes the activity, and on one particular exit it shows
 * a review prompt instead.
 */
package com.talnovex.CleanSpirit.module.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.home.bean.ProgressInfo;
import com.talnovex.CleanSpirit.module.home.event.CleanFinishEvent;
import com.talnovex.CleanSpirit.module.home.event.RemoveFeatureEvent;
import com.talnovex.CleanSpirit.module.home.event.RemoveTitleEvent;
import com.talnovex.CleanSpirit.module.home.presenter.HomePresenter;
import com.talnovex.CleanSpirit.module.home.view.HomeView;
import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.module.setting.SettingActivity;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.widget.Dialog.ReviewDialog;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppCompatActivity implements HomeView, View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Built during field initialisation with this activity as its view, so it exists before
     * onCreate runs.
     */
    private final HomePresenter homePresenter = new HomePresenter(this);
    private ImageView avatar;
    private TextView userName;
    private MaterialViewPager mViewPager;
    /**
     * Set each time the pager adapter creates its page; it is null until then, which onBackPressed
     * checks for.
     */
    private RecyclerViewFragment fragment;
    private ImageView msgIcon;
    private TextView msgTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyLog.d(TAG, "onCreate");
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("");
        mViewPager = findViewById(R.id.materialViewPager);
        mViewPager.notifyHeaderChanged();
        // The pager supplies the toolbar, and the custom bar, including the avatar and name views
        // used by refreshUserInfo, is set up only when both the toolbar and the resulting action
        // bar exist.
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
    }

    /**
     * Replaces the default action bar content with home_actionbar at full size, hides the title
     * and home icon, and fills in the user ID. Tapping user_layout leads to onClick.
     */
    private void setCustomActionBar(ActionBar actionBar) {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.home_actionbar, null);
        actionBar.setCustomView(view, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        avatar = view.findViewById(R.id.avatar);
        userName = view.findViewById(R.id.userName);
        TextView userId = view.findViewById(R.id.userId);

        // -1 means no ID is stored yet. A new ID is the current epoch milliseconds modulo
        // 100,000,000, so it lies in 0..99,999,999 and fits an int; a time ending in 12345678
        // yields 12345678. The ID is saved so later launches show the same value.
        int userId_int = (int) SPUtils.get(this, "user_id", -1);
        if (userId_int == -1) {
            long userId_long = System.currentTimeMillis() % (100000000);
            userId_int = (int) userId_long;
            SPUtils.put(this, "user_id", userId_int);
        }
        // A fixed locale keeps the %d formatting independent of the device locale.
        userId.setText(String.format(Locale.CHINA, "ID:%d", userId_int));
        view.findViewById(R.id.user_layout).setOnClickListener(this);
    }

    /**
     * Reloads avatar and display name from stored values, skipping Glide's memory cache; a failed
     * load shows the default head image. A non-empty nickname gets "[VIP]" appended when userType
     * is 1, so "abc" becomes "abc[VIP]". Without a nickname, the VIP string or the app name is
     * shown.
     */
    private void refreshUserInfo() {
        String path = (String) SPUtils.get(this, "HEAD_PATH", "");
        int defaultHead = R.mipmap.hhe;
        Glide.with(this).load(path).apply(new RequestOptions()
                .centerCrop().skipMemoryCache(true).placeholder(defaultHead)
                .error(defaultHead)).into(avatar);
        avatar.setBackground(null);

        String nickName = (String) SPUtils.get(this, "nick_name", "");
        int userType = (int) SPUtils.get(this, "userType", 0);
        if (!StringUtils.isEmpty(nickName)) {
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
        // Runs on every resume, so newly stored user values appear when the user returns to this
        // screen.
        refreshUserInfo();
        homePresenter.updateUserType();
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
        // System.exit ends the whole process after unregistering, not just this activity.
        System.exit(0);
    }

    /**
     * Sets up a one-page adapter and gives every position the same green header with bg2. The
     * message views are found first, and only then are memory, storage and message data requested,
     * because their callbacks write into those views.
     */
    private void initPager() {
        mViewPager.getViewPager().setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public Fragment getItem(int position) {
                        // A new fragment is made whenever the adapter asks for the page, and the
                        // field keeps the latest one.
                        fragment = RecyclerViewFragment.newInstance();
                        return fragment;
                    }

                    @Override
                    public int getCount() {
                        return 1;
                    }
                });
        mViewPager.setMaterialViewPagerListener(position -> HeaderDesign.fromColorResAndUrl(R.color.green, R.mipmap.bg2));
        mViewPager.getViewPager().setOffscreenPageLimit(1);
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
        msgIcon = mViewPager.findViewById(R.id.msg_icon);
        msgTextView = mViewPager.findViewById(R.id.msg);
        homePresenter.getMemoryProgress(this);
        homePresenter.getStorageProgress(this);
        homePresenter.getMsg();
    }

    @Override
    public void onClick(View v) {
        // In this class only user_layout is given this listener, so any click here opens settings.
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
    public void onMsg(List<String> msg) {
        // A null or empty list hides both message views; otherwise each message is followed by two
        // tabs, so [a, b] shows "a\t\tb\t\t".
        if (msg != null && !msg.isEmpty()) {
            msgIcon.setVisibility(View.VISIBLE);
            msgTextView.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : msg) {
                stringBuilder.append(str).append("\t\t");
            }
            msgTextView.setText(stringBuilder.toString());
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
        // Scrolls the header by 80dp converted to pixels for the screen density; RemoveTitleEvent
        // uses 35dp.
        mViewPager.scrolledHead(DensityUtils.dp2px(this, 80));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTitleEvent event) {
        mViewPager.scrolledHead(DensityUtils.dp2px(this, 35));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanFinishEvent event) {
        // Only storage is reloaded after a clean; the memory figures stay as they were.
        homePresenter.getStorageProgress(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatLoginEvent event) {
        // Only a successful login starts backup setup and refreshes name and avatar; a failed one
        // is ignored.
        if (event.isSuccess()) {
            homePresenter.initBackup();
            refreshUserInfo();
        }
    }

    /**
     * Preference key counting back-press exits; its default of 1 means the first exit reads 1.
     */
    private static final String MAIN_USER_TIP = "MAIN_USER_TIP";

    /**
     * When NettyClient is not open and the fragment does not report isBackToHome, the exit counter
     * decides. Count 1 stores 2 and finishes. Count 2 with review equal to 1 shows the review
     * prompt, stores 3 and stays. Any other count stores the next number and finishes. In all
     * other cases the activity keeps running and the launcher is brought forward.
     */
    @Override
    public void onBackPressed() {
        boolean isHome = false;
        if (fragment != null && fragment.isBackToHome()){
            isHome = true;
        }
        if (!NettyClient.instance().isOpen() && !isHome) {
            int count = (int) SPUtils.get(this, MAIN_USER_TIP, 1);
            int userType = (int) SPUtils.get(this, "userType", 0);
            int review = (int) SPUtils.get(this, "review", 1);
            if (count == 2 && review == 1) {
                showReviewTip();
                SPUtils.put(this, MAIN_USER_TIP, count + 1);
                return;
            } else {
                SPUtils.put(this, MAIN_USER_TIP, count + 1);
            }
            finish();
        } else {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher, started in its own task by
            // FLAG_ACTIVITY_NEW_TASK.
            Intent home = new Intent(Intent.ACTION_MAIN);
            int flag = Intent.FLAG_ACTIVITY_NEW_TASK;
            home.setFlags(flag);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    private void showReviewTip() {
        ReviewDialog.Builder builder = new ReviewDialog.Builder(this);
        builder.setMessage(getString(R.string.remark_tip));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.remark), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MyLog.d(TAG, "ActivityNotFoundException");
                Toasty.error(this, getString(R.string.no_app_store_tip), Toast.LENGTH_SHORT).show();
            }
        });
        // Any exception from building or showing the dialog is logged rather than thrown.
        try {
            builder.create().show();
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        }
    }
}
