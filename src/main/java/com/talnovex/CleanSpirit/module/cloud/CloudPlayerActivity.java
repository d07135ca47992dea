/*
 * Shows backed-up videos in a vertical ViewPager2, one VideoFragment per entry, and lets the user
 * share, delete or restore the current one. The static lists localList and cloudList are parallel:
 * index i in both describes the same video, and the code plays the local file when it exists and
 * otherwise the cloud URL. setUrlList must fill these lists before the activity starts. Paging
 * near the end fetches further entries from the server and appends them to both lists and to the
 * fragments. EventBus carries the current URL, deletions, restores and download progress between
 * this screen and other components.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverVideoEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.module.video.player.VideoFragment;
import com.talnovex.CleanSpirit.module.video.player.VideoFragmentAdapter;
import com.talnovex.CleanSpirit.module.video.player.event.CurrentFragmentEvent;
import com.talnovex.CleanSpirit.module.video.player.viewpager.MyPageChangeCallBack;
import com.talnovex.CleanSpirit.module.video.player.viewpager.PageSelectCallBack;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.ResetFileUtils;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works as the pager's PageSelectCallBack through MyPageChangeCallBack and as a
 * CosXmlProgressListener, whose upload progress drives the loading display.
 */
public class CloudPlayerActivity extends BaseActivity implements View.OnClickListener, PageSelectCallBack, CosXmlProgressListener {
    public static final String EXTRA_ORDER_TYPE = "order_type";
    public static final String EXTRA_POS = "extra_pos";
    private static final String TAG = CloudPlayerActivity.class.getSimpleName();
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Number of entries asked for in each getBackupFile request.
     */
    private static final int PAGE_SIZE = 120;
    private final List<VideoFragment> videoFragmentList = new ArrayList<>();
    private ViewPager2 viewPager;
    private VideoFragmentAdapter adapter;
    private TextView numText;
    private int initPos;
    /**
     * Static, so every instance of this activity shares them. The two lists must stay the same
     * length and in the same order, because every lookup indexes both with the same pager
     * position.
     */
    private static List<String> localList = new ArrayList<>();
    private static List<String> cloudList = new ArrayList<>();
    private ImageView guideImageView;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; the value
     * is sent as orderType with every further-page request.
     */
    private String orderType = "create_date desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_player);

        viewPager = findViewById(R.id.vertical_viewpager);
        numText = findViewById(R.id.num);
        initPos = getIntent().getIntExtra(EXTRA_POS, 0);
        orderType = getIntent().getStringExtra(EXTRA_ORDER_TYPE);
        boolean exists;
        // Builds one fragment per local path, so cloudList must be at least as long as localList,
        // or cloudList.get(i) throws when a local file is missing.
        for (int i = 0; i < localList.size(); i++) {
            VideoFragment videoFragment = new VideoFragment();
            exists = new File(localList.get(i)).exists();
            if (exists) {
                videoFragment.initUrl(localList.get(i));
            } else {
                videoFragment.initUrl("http://cloud-files.example/" + cloudList.get(i));
            }
            videoFragmentList.add(videoFragment);
        }
        // The counter is 1-based: initPos 0 with 5 entries shows "1/5".
        numText.setText(String.format(Locale.CHINA, "%d/%d", this.initPos + 1, localList.size()));

        boolean guideShowed = (boolean) SPUtils.get(this, "VIDEO_GUIDE", false);
        // The swipe guide is shown only when a next page exists: initPos 4 of 5 gives 5 < 5, so no
        // guide. The preference is written at once, so the guide appears at most once per install.
        boolean showGuide = this.initPos + 1 < localList.size();
        if (!guideShowed && showGuide) {
            guideImageView = findViewById(R.id.guide);
            guideImageView.setVisibility(View.VISIBLE);
            Animation guide = AnimationUtils.loadAnimation(this, R.anim.center_up);
            guideImageView.startAnimation(guide);
            SPUtils.put(this, "VIDEO_GUIDE", true);

        }
        adapter = new VideoFragmentAdapter(this, videoFragmentList);
        // The callback is registered before setAdapter and setCurrentItem, so it also sees the
        // selection of initPos.
        viewPager.registerOnPageChangeCallback(new MyPageChangeCallBack(this));
        viewPager.setAdapter(adapter);
        // Jumps straight to the tapped entry without smooth scrolling through the pages before it.
        viewPager.setCurrentItem(initPos, false);

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        // Registered last and unregistered in onDestroy; the two @Subscribe handlers receive
        // events only in between.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the caller's list objects themselves, so later removals and additions made here also
     * change the caller's lists.
     */
    public static void setUrlList(List<String> local, List<String> cloud) {
        localList = local;
        cloudList = cloud;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen stays on only while the activity is in the foreground: the flag is added in
        // onResume and cleared here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Skips posting when the pager index has no cloud entry, for example after the lists were
        // emptied.
        if (cloudList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String local = localList.get(viewPager.getCurrentItem());
        String url;
        if(!new File(local).exists()) {
             url = "http://cloud-files.example/"
                    + cloudList.get(viewPager.getCurrentItem());
        } else {
            url = local;
        }
        // The URL follows the same local-first rule as initUrl, so it matches the URL of the
        // visible fragment.
        EventBus.getDefault().post(new CurrentFragmentEvent(url));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposes pending network and restore subscriptions so their callbacks don't touch this
        // destroyed activity.
        compositeDisposable.clear();
    }

    @Override
    public void onPageSelected(int position) {

        MyLog.d(TAG, "onPageSelected: " + position);
        String local = localList.get(viewPager.getCurrentItem());
        String url;
        if(!new File(local).exists()) {
             url = "http://cloud-files.example/"
                    + cloudList.get(viewPager.getCurrentItem());
        } else {
            url = local;
        }
        EventBus.getDefault().post(new CurrentFragmentEvent(url));
        // The total here comes from cloudList, which stays equal in length to localList.
        numText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, cloudList.size()));
        // Removes the guide as soon as the user leaves the page they opened on.
        if (this.initPos != position && this.guideImageView != null) {
            guideImageView.clearAnimation();
            guideImageView.setVisibility(View.GONE);
            guideImageView = null;
        }
        // Prefetches when fewer than 20 pages remain: with 120 fragments, position 101 gives 19 <
        // 20 and requests offset 120, size 120. isGettingMore blocks a second request until the
        // response arrives.
        if ((videoFragmentList.size() - position) < 20 && !isGettingMore) {
            getBackupFile(2, PAGE_SIZE, videoFragmentList.size());
            isGettingMore = true;
        }

        // Also asks other listeners for more cloud entries; with 120 fragments this fires from
        // position 101 onward.
        if (position > (videoFragmentList.size() - 20)) {
            EventBus.getDefault().post(new RequestMoreCloudEvent());
        }
        // The page at initPos is selected through setCurrentItem in onCreate, possibly before its
        // fragment exists, so playback starts after 500 ms; later pages start at once.
        if (position == this.initPos) {
            viewPager.postDelayed(() -> videoFragmentList.get(position).start(), 500);
        } else {
            videoFragmentList.get(position).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Deletion only runs after the user confirms in the dialog.
            case R.id.delete:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                builder.setTitle(R.string.tip);
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    deleteVideo();
                    dialog.dismiss();
                }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).create().show();

                break;
            case R.id.reset:
                reset();
                break;
            case R.id.share:
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        // Returns quietly when the pager index has no entry.
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String local = localList.get(viewPager.getCurrentItem());

        // Only a file present on the device can be shared; a cloud-only entry shows a toast
        // instead.
        if (!new File(local).exists()) {
            Toasty.info(MyApplication.getContext(), getString(R.string.share_fail_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent();
        Uri uri = Uri.fromFile(new File(local));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(local));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    /**
     * Removes the entry locally first, from the backup database, AppStatusInfo, both lists and the
     * adapter, and then asks the server to delete it. The request body is built from the path
     * before the lists change.
     */
    private void deleteVideo() {
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String local = localList.get(viewPager.getCurrentItem());
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("localPath", local);
        String json = JSON.toJSONString(map);
        SqLiteProxy.instance().execSql("backuped.db",
                "delete from backuped where localPath=?",
                new Object[]{local});
        AppStatusInfo.instance().removeBackup(local);
        EventBus.getDefault().post(new DeleteVideoEvent(local));
        // The index is captured before removal; afterward the next entry takes its slot.
        int currentItem = viewPager.getCurrentItem();
        // Both lists lose the same index, so they stay aligned.
        localList.remove(currentItem);
        cloudList.remove(currentItem);
        MyLog.d(TAG, "delete item: " + currentItem);
        adapter.deleteItem(currentItem);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://api.example/cleaner-app/cloud/delete", json,
                BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(baseRet -> {
                    // On success the entry that moved into the deleted slot is selected again, to
                    // refresh the counter and start playback. Deleting the last of 4 items leaves
                    // size 3, and 3 < 3 skips this.
                    if (baseRet.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(), getString(R.string.delete_fail),
                                Toast.LENGTH_SHORT).show();
                    } else if (currentItem < localList.size()) {
                        onPageSelected(currentItem);
                        MyLog.d(TAG, "delete item: " + currentItem);
                    }

                }, throwable -> {

                }));
    }


    /**
     * Restores a cloud-only video by downloading it to its recorded local path; nothing happens if
     * the local file already exists.
     */
    public void reset() {
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String local = localList.get(viewPager.getCurrentItem());
        String cloudPath = cloudList.get(viewPager.getCurrentItem());
        if (new File(local).exists()) {
            Toasty.info(MyApplication.getContext(), getString(R.string.has_exist),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading view counts to 100; DownloadProgressEvent moves it forward.
        beginLoading(getString(R.string.restoring), 100);
        Observable<String> observable = Observable.create(emitter -> {
            String s = cloudPath;
            try {
                // URLEncoder turns spaces into "+" and slashes into "%2F", so both are mapped
                // back: "a b/c.mp4" becomes "a%20b/c.mp4", which keeps the path segments.
                s = URLEncoder.encode(s, "utf-8").replace("+", "%20").replace("%2F", "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Runs on the worker thread, and the local path is emitted only after this call
            // returns.
            ResetFileUtils.download("http://cloud-files.example/" + s, local,
                    true);
            emitter.onNext(local);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    // Only paths containing "DCIM" are passed to ImageUtils.broadcast.
                    if (path.contains("DCIM")) {
                        ImageUtils.broadcast(MyApplication.getContext(), path);
                    }
                    EventBus.getDefault().post(new RecoverVideoEvent(path));  //恢复视频成功
                }, throwable -> {
                    MyLog.d(TAG, "reset fail: " + throwable.getMessage());
                    // String.valueOf keeps a null exception message from failing here; the loading
                    // view then shows "null".
                    loadingOver(String.valueOf(throwable.getMessage()));
                }));
    }

    /**
     * Appends entries announced elsewhere, in the same local-first way as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddCloudFileEvent event) {
        List<GridBean> gridBeanList = event.getGridBeanList();
        for (GridBean g : gridBeanList) {
            String id = g.getId();
            // split takes a regex, so the bar is escaped. The id must have at least three fields:
            // field 1 is the local path, field 2 the cloud key.
            String[] t = id.split("\\|");
            String local = t[1];
            String cloud = t[2];
            localList.add(local);
            cloudList.add(cloud);
            VideoFragment videoFragment = new VideoFragment();
            if (new File(local).exists()) {
                videoFragment.initUrl(local);
            } else {
                videoFragment.initUrl("http://cloud-files.example/" + cloud);
            }
            adapter.addItem(videoFragment);
        }
        adapter.notifyDataSetChanged();
    }

    //文件下载进度通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        loadingNum(getString(R.string.restoring), event.getProgress(), 100);
        if (event.getProgress() >= 100) {
            loadingOver(getString(R.string.restore_success));
        }

    }

    @Override
    public void onProgress(long progress, long max) {
        runOnUiThread(() -> {
            loadingNum(getString(R.string.uploading), (int) progress, (int) max);
            float v = (float) (progress * 100.0 / max);

            MyLog.d(TAG, "progress =" + ((long) v) + "% ------------" + progress + "/" + max);
            if (v >= 100) {
                loadingOver(getString(R.string.upload_success));
            }
        });

    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        finish();
    }

    /**
     * Set when a further-page request starts, and cleared only when its response arrives while the
     * activity is still alive.
     */
    private boolean isGettingMore = false;

    /**
     * onPageSelected calls this with fileType 2, PAGE_SIZE and the current fragment count as
     * offset, so each page continues where the last one ended.
     */
    public void getBackupFile(int fileType, int size, int offset) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("fileType", fileType);
        map.put("size", size);
        map.put("offset", offset);
        map.put("orderType", orderType);
        Observable<BackupFileRet> observable = RsaNetworkUtils.rsaPost("http://api.example/cleaner-app/cloud/backupList2",
                JSON.toJSONString(map), BackupFileRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(backupFileRet -> {
                    MyLog.d(TAG, "backupFileRet: " + backupFileRet.getCode());
                    // Returns before touching views when the activity is finishing.
                    if (isFinishing() || isDestroyed()) {
                        //Activity终止了
                        return;
                    }
                    isGettingMore = false;
                    onMore(backupFileRet);
                }, throwable -> {
                    throwable.printStackTrace();
                    MyLog.d(TAG, "getBackupFile fail: " + throwable.getMessage() + "  " + throwable.getCause());

                }));

    }

    /**
     * Appends each returned entry to cloudList, localList and the fragment list in the same order,
     * which keeps the indexes aligned.
     */
    private void onMore(BackupFileRet backupFileRet) {

        // A non-zero code or missing data adds nothing.
        if (backupFileRet.getCode() != 0 || backupFileRet.getData() == null) {
            return;
        }
        for (BackupFileRet.DataBean d : backupFileRet.getData()) {
            VideoFragment videoFragment = new VideoFragment();
            cloudList.add(d.getCloudPath());
            localList.add(d.getLocalPath());
            if (new File(d.getLocalPath()).exists()) {
                videoFragment.initUrl(d.getLocalPath());
            } else {
                videoFragment.initUrl("http://cloud-files.example/" + d.getCloudPath());
            }
            videoFragmentList.add(videoFragment);
        }
        numText.setText(String.format(Locale.CANADA, "%d/%d", this.viewPager.getCurrentItem() + 1, videoFragmentList.size()));
        adapter.notifyDataSetChanged();
    }
}
