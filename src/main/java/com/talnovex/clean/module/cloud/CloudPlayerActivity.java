/*
 * Plays a scrollable list of backed-up videos in a vertical ViewPager2, one VideoFragment per
 * entry. Each entry uses the local file when it still exists and otherwise a remote URL plus a
 * key. The caller fills three static lists through setUrlList before launching; index i of
 * localList, cloudList and keyList describes one video, and every add or remove changes all three
 * together. When a page is selected the activity announces the current URL, updates the counter
 * and, near the end, pulls more entries both by its own request and by posting
 * RequestMoreCloudEvent, whose replies come back as AddCloudFileEvent. Delete, share and restore
 * act on the current page and report results to other screens through EventBus.
 */
package com.talnovex.clean.module.cloud;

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
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.bean.RecoverVideoEvent;
import com.talnovex.clean.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.update.model.DownloadProgressEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.module.video.player.VideoFragment;
import com.talnovex.clean.module.video.player.VideoFragmentAdapter;
import com.talnovex.clean.module.video.player.event.CurrentFragmentEvent;
import com.talnovex.clean.module.video.player.viewpager.MyPageChangeCallBack;
import com.talnovex.clean.module.video.player.viewpager.PageSelectCallBack;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResetFileUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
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
 * Also serves as the pager's page-selection callback (through MyPageChangeCallBack) and as an
 * upload progress listener feeding the loading dialog inherited from BaseActivity.
 */
public class CloudPlayerActivity extends BaseActivity implements View.OnClickListener, PageSelectCallBack, CosXmlProgressListener {

    private static final String TAG = CloudPlayerActivity.class.getSimpleName();
    public static final String EXTRA_POS = "extra_pos";
    private ImageView guideImageView;
    private ViewPager2 viewPager;
    private VideoFragmentAdapter adapter;
    private int initPos;
    private TextView numText;
    /**
     * Holds every network and restore subscription so onDestroy can clear them all at once, and no
     * callback touches views after the activity is gone.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final List<VideoFragment> videoFragmentList = new ArrayList<>();
    private String orderType = "create_date desc";
    public static final String EXTRA_ORDER_TYPE = "order_type";
    /**
     * Set while a getBackupFile request is in flight so onPageSelected starts at most one at a
     * time; both the success and the error handler reset it.
     */
    private boolean isGettingMore = false;
    /**
     * Number of records asked for per getBackupFile call; the offset sent is the current fragment
     * count, so pages follow on from what is already loaded.
     */
    private static final int PAGE_SIZE = 120;
    /**
     * Shared static state: these three lists are replaced by setUrlList and then changed in place
     * here by deletes and loaded pages, so they must stay the same length and aligned by index.
     */
    private static List<String> localList = new ArrayList<>();
    private static List<String> cloudList = new ArrayList<>();
    private static List<Integer> keyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_player);
        viewPager = findViewById(R.id.vertical_viewpager);
        numText = findViewById(R.id.num);
        initPos = getIntent().getIntExtra(EXTRA_POS, 0);
        orderType = getIntent().getStringExtra(EXTRA_ORDER_TYPE);
        // Builds one fragment per entry, choosing a local path when that file exists; otherwise it
        // uses the cloud path on the media host together with the entry's key.
        for (int i = 0; i < localList.size(); i++) {
            VideoFragment videoFragment = new VideoFragment();
            if (new File(localList.get(i)).exists()) {
                videoFragment.initUrl(localList.get(i));
            } else {
                videoFragment.initUrl("http://media-bucket.example/" + cloudList.get(i), keyList.get(i));
            }
            videoFragmentList.add(videoFragment);
        }
        // Counter is 1-based, e.g. initPos 4 in a list of 30 shows "5/30".
        numText.setText(String.format(Locale.CHINA, "%d/%d", initPos + 1, localList.size()));
        Boolean isVideoGuide = (Boolean) SPUtils.get(this, "VIDEO_GUIDE", false);
        // Despite its name, this flag is true when at least one page follows initPos, so the swipe
        // guide only appears when there is somewhere to swipe to.
        boolean isOneVideo = initPos +1 < localList.size();
        if (!isVideoGuide && isOneVideo) {
            guideImageView = findViewById(R.id.guide);
            guideImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.center_up);
            guideImageView.startAnimation(animation);
            // Stored at once, so the guide is shown at most one time across launches.
            SPUtils.put(this, "VIDEO_GUIDE", true);
        }
        adapter = new VideoFragmentAdapter(this, videoFragmentList);
        // The callback is registered before the adapter is set and the start page chosen, so
        // selecting initPos already reaches onPageSelected.
        viewPager.registerOnPageChangeCallback(new MyPageChangeCallBack(this));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initPos, false);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);

        // Registered last, after the pager and adapter exist, because the event handlers below use
        // them; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called before starting this activity, since onCreate reads these lists directly.
     * They are kept by reference, so later changes made here land in the caller's lists too.
     */
    public static void setUrlList(List<String> localUrlList, List<String> cloudUrlList, List<Integer> keyUrlList) {
        localList = localUrlList;
        cloudList = cloudUrlList;
        keyList = keyUrlList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Guards against the current index being past the end of the lists, for example after
        // items were removed while the activity was paused.
        if (cloudList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        // Uses the same local-first rule as onCreate so the URL posted matches the one the current
        // fragment was built with.
        String url = localList.get(viewPager.getCurrentItem());
        if (!new File(url).exists()) {
            url = "http://media-bucket.example/" + cloudList.get(viewPager.getCurrentItem());
        }
        EventBus.getDefault().post(new CurrentFragmentEvent(url));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.compositeDisposable.clear();
    }

    @Override
    public void onPageSelected(int position) {
        MyLog.d(TAG, "onPageSelected: " + position);
        // Past the end after the last page was deleted: the pager selects the page before it itself.
        if (position >= localList.size()) {
            return;
        }
        String url = localList.get(viewPager.getCurrentItem());
        if (!new File(url).exists()) {
            url = "http://media-bucket.example/" + cloudList.get(viewPager.getCurrentItem());
        }
        EventBus.getDefault().post(new CurrentFragmentEvent(url));
        // Loading starts when fewer than 20 pages lie ahead: with 120 fragments, position 101
        // leaves 19, so a request for 120 more at offset 120 is sent.
        numText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, cloudList.size()));
        if (initPos != position && guideImageView != null) {
            guideImageView.clearAnimation();
            guideImageView.setVisibility(View.GONE);
            guideImageView = null;
        }
        if (videoFragmentList.size() - position < 20
                && !isGettingMore) {
            getBackupFile(2, PAGE_SIZE, videoFragmentList.size());
            isGettingMore = true;
        }

        // Separately asks the grid screen to load its next page, whose entries arrive back through
        // the AddCloudFileEvent handler.
        if (position > (videoFragmentList.size() - 20)) {
            EventBus.getDefault().post(new RequestMoreCloudEvent());
        }

        // Playback of the first page shown is delayed 500 ms after it is selected; every later
        // selection starts its fragment at once.
        if (position == initPos) {
            int delay = 500;
            viewPager.postDelayed(() -> videoFragmentList.get(position).start(), delay);
        } else {
            videoFragmentList.get(position).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                builder.setTitle(R.string.tip);
                // Deletion only runs after the user confirms; cancel just closes the dialog.
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                            deleteVideo();
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create().show();
                break;
            case R.id.reset:
                reset();
                break;
            case R.id.share:
                share();
                break;
        }
    }


    private void share() {
        // Only videos still on the device can be shared; a cloud-only entry shows a tip and stops.
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String videoPath = localList.get(viewPager.getCurrentItem());
        if (!new File(videoPath).exists()) {
            Toasty.info(MyApplication.getContext(), getString(R.string.share_fail_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent();
        Uri uri = Uri.fromFile(new File(videoPath));
        if (Build.VERSION.SDK_INT >= 24) {
            //apply permission
            uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(videoPath));//"com.xxxx.fileProvider"需要和清单文件中的authorities保持一致
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//Grant temporary read permission to content uri
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        //mount data
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    private void deleteVideo() {
        // Order matters here: the local backup record, the backup status cache and the three lists
        // are all cleared before the server is asked. Only after that does the adapter drop the
        // page, so the lists and fragments stay aligned even if the request fails.
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String localPath = localList.get(viewPager.getCurrentItem());
        String openIdLocal = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, String> map = new HashMap<>();
        map.put("openId", openIdLocal);
        map.put("localPath", localPath);
        String body = JSON.toJSONString(map);
        SqLiteProxy.instance().execSql("backuped.db", "delete from backuped where localPath=?", new Object[]{localPath});
        AppStatusInfo.instance().removeBackup(localPath);
        // Tells the grid screen to drop the matching tile by local path.
        EventBus.getDefault().post(new DeleteVideoEvent(localPath));
        int deletePos = viewPager.getCurrentItem();
        localList.remove(deletePos);
        cloudList.remove(deletePos);
        keyList.remove(deletePos);
        MyLog.d(TAG, "delete item: " + deletePos);
        adapter.deleteItem(deletePos);

        // The body carries the user's open id, read from the settings database, and the local path
        // of the deleted item.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.example/cleaner-app/cloud/delete", body, BaseRet.class);

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if (baseRet.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(),
                                getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    } else if (localList.isEmpty()) {
                        finish();
                    } else {
                        onPageSelected(deletePos);
                        MyLog.d(TAG, "delete item: " + deletePos);
                    }

                }, throwable -> {
                    Toasty.error(MyApplication.getContext(),
                            getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }));
    }

    public void reset() {
        // Restoring downloads the cloud copy back to its original local path, so there is nothing
        // to do when that file already exists.
        if (localList.size() <= viewPager.getCurrentItem()) {
            return;
        }

        String localPath = localList.get(viewPager.getCurrentItem());
        String cloudPath = cloudList.get(viewPager.getCurrentItem());
        int key = keyList.get(viewPager.getCurrentItem());
        if (new File(localPath).exists()) {
            Toasty.info(MyApplication.getContext(), getString(R.string.has_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog uses a scale of 100, matching the percentages that arrive as
        // DownloadProgressEvent.
        beginLoading(getString(R.string.restoring), 100);
        Observable<String> observable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String encodedStr = cloudPath;
            try {
                // URLEncoder uses form encoding, which turns spaces into "+", so they are
                // rewritten to "%20" for use in a URL path: "my clip.mp4" becomes "my%20clip.mp4".
                encodedStr = URLEncoder.encode(encodedStr, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The decrypted URL is built from the encoded path and the entry's key; a false result
            // from the download becomes an IOException, so the error branch closes the dialog.
            if (!ResetFileUtils.download(CloudUrlHelper.getInstance().getDecryptUrl("http://media-bucket.example/" + encodedStr, key), localPath, true)) {
                emitter.onError(new IOException("restore failed: " + cloudPath));
                return;
            }
            emitter.onNext(localPath);
        });
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                            // Only paths containing "DCIM" are passed to ImageUtils.broadcast.
                            if (path.contains("DCIM")) {
                                ImageUtils.broadcast(MyApplication.getContext(), path);
                            }
                            // The grid screen marks the matching tile when it receives this event;
                            // success in the dialog is shown by the progress handler below.
                            EventBus.getDefault().post(new RecoverVideoEvent(path));
                        },
                        throwable -> closeProgressLoading()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddCloudFileEvent addCloudFileEvent) {
        for (GridBean gridBean : addCloudFileEvent.getGridBeanList()) {
            // Ids use the format built in CloudVideoActivityBase.onBackupFileList: index 1 is the
            // local path, 2 the cloud path and 4 the key. A non-numeric key makes parseInt throw.
            String[] strs = gridBean.getId().split("\\|");
            String localPath = strs[1];
            String cloudPath = strs[2];
            localList.add(localPath);
            cloudList.add(cloudPath);
            int key = Integer.parseInt(strs[4]);
            keyList.add(key);
            VideoFragment videoFragment = new VideoFragment();
            if (new File(localPath).exists()) {
                videoFragment.initUrl(localPath);
            } else {
                videoFragment.initUrl("http://media-bucket.example/" + cloudPath, key);
            }
            adapter.addItem(videoFragment);
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent downloadProgressEvent) {
        loadingNum(getString(R.string.restoring), downloadProgressEvent.getProgress(), 100);
        // A progress of 100 or more ends the restore dialog with a success message.
        if (downloadProgressEvent.getProgress() >= 100) {
            loadingOver(getString(R.string.restore_success));
        }
    }

    @Override
    public void onProgress(long complete, long target) {

        // The loading dialog is a view, so every update is sent to the UI thread.
        runOnUiThread(() -> {
            loadingNum(getString(R.string.uploading), (int) complete, (int) target);
            // Percentage from bytes sent, e.g. 512 of 1024 gives 50; reaching 100 swaps the dialog
            // to the upload-success message.
            float progress = (float) (complete * 100.0 / target);
            MyLog.d(TAG, "progress =" + (long) progress + "% ------------" + complete + "/" + target);
            if (progress >= 100) {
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
     * Asks the backup list endpoint for `size` records starting at `offset`, sorted by the order
     * string the grid screen passed in the intent; the reply is handed to onMore on the main
     * thread.
     */
    public void getBackupFile(final int fileType,
                              int size,
                              int offset) {
        String openIdLocal = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openIdLocal);
        map.put("fileType", fileType);
        map.put("size", size);
        map.put("offset", offset);
        map.put("orderType", orderType);
        Observable<BackupFileRet> observable = RsaNetworkUtils.rsaPost("https://api.example/cleaner-app/cloud/backupList2",
                JSON.toJSONString(map), BackupFileRet.class);
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(backupFileRet -> {
                    MyLog.d(TAG, "backupFileRet: " + backupFileRet.getCode());
                    // A reply that arrives while the activity is closing is dropped before it
                    // touches any views.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    isGettingMore = false;
                    onMore(backupFileRet);
                }, throwable -> {
                    throwable.printStackTrace();
                    MyLog.d(TAG, "getBackupFile fail: " + throwable.getMessage() + "  " + throwable.getCause());
                    isGettingMore = false;
                }));
    }

    private void onMore(BackupFileRet backupFileRet) {
        // A non-zero code or a missing data list leaves everything unchanged.
        if (backupFileRet.getCode() != 0) {
            return;
        }
        if (backupFileRet.getData() == null) {
            return;
        }
        for (BackupFileRet.DataBean dataBean : backupFileRet.getData()) {
            VideoFragment videoFragment = new VideoFragment();
            // Appends to all three static lists and the fragment list in the same order, keeping
            // index i aligned across them.
            cloudList.add(dataBean.getCloudPath());
            localList.add(dataBean.getLocalPath());
            keyList.add(dataBean.getEncryptKey());
            if (new File(dataBean.getLocalPath()).exists()) {
                videoFragment.initUrl(dataBean.getLocalPath());
            } else {
                videoFragment.initUrl("http://media-bucket.example/" + dataBean.getCloudPath(), dataBean.getEncryptKey());
            }
            videoFragmentList.add(videoFragment);
        }
        numText.setText(String.format(Locale.CANADA, "%d/%d",
                viewPager.getCurrentItem() + 1, videoFragmentList.size()));
        adapter.notifyDataSetChanged();
    }
}
