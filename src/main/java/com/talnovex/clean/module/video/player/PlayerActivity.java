/*
 * Shows a vertical pager of local videos, one VideoFragment per entry of a static list that must
 * be filled through setUrlList before the activity starts, opening at the index passed as
 * EXTRA_POS. On each page change it pauses the neighbouring fragments, starts the selected one,
 * updates the "n/total" counter and the collect icon, and posts a CurrentFragmentEvent with the
 * video path. The share, delete and backup buttons all act on the current pager index, which is
 * assumed to index urlList and videoFragmentList alike. Backup asks the user to log in through a
 * WeChat auth request when needed, asks the cloud server whether the file may be uploaded, then
 * hands the path to the backup service.
 */
package com.talnovex.clean.module.video.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.cloud.CloudPayActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.video.bean.BackupVideoEvent;
import com.talnovex.clean.module.video.bean.VideoBean;
import com.talnovex.clean.module.video.player.event.CurrentFragmentEvent;
import com.talnovex.clean.module.video.player.viewpager.MyPageChangeCallBack;
import com.talnovex.clean.module.video.player.viewpager.PageSelectCallBack;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlayerActivity extends AppCompatActivity implements PageSelectCallBack, View.OnClickListener {

    /**
     * Static and assigned by reference in setUrlList, so removals made here also change the
     * caller's list. Every entry is cast to VideoBean, so each must be one. onCreate reads it only
     * once, when it builds the fragments.
     */
    private static List<GridBean> urlList = new ArrayList<>();

    private final String TAG = PlayerActivity.class.getSimpleName();
    private ViewPager2 viewPager;
    private VideoFragmentAdapter adapter;
    /**
     * Holds one fragment per urlList entry at the same index, so a pager position picks both the
     * fragment and its video.
     */
    private final List<VideoFragment> videoFragmentList = new ArrayList<>();
    public static final String EXTRA_POS = "extra_pos";
    /**
     * Index of the first video shown; it is 0 when the intent carries no EXTRA_POS.
     */
    private int initPos;

    private TextView numText;
    private ImageView guideImageView;
    private ImageView collectImg;

    private IWXAPI msgApi;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        viewPager = findViewById(R.id.vertical_viewpager);
        numText = findViewById(R.id.num);
        // msgApi is kept for upload(), which uses it to check for the WeChat app and send the
        // login request.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        initPos = getIntent().getIntExtra(EXTRA_POS, 0);
        // Fragments are created up front for the whole list. Each one only gets its path here;
        // playback starts in onPageSelected.
        for (int i = 0; i < urlList.size(); i++) {
            VideoFragment videoFragment = new VideoFragment();
            videoFragment.initUrl(((VideoBean)urlList.get(i)).getPath());
            videoFragmentList.add(videoFragment);
        }
        // The counter is 1-based: opening at index 2 of 5 videos shows "3/5".
        String text = String.format(Locale.CHINA,"%d/%d", initPos + 1, urlList.size());
        numText.setText(text);

        // The swipe guide shows at most once, because the preference flag is set as soon as it
        // appears. It also needs a later video to swipe to: with initPos 4 of 5 nothing shows, and
        // the flag stays unset for a later visit.
        boolean firstView = (boolean) SPUtils.get(this, "VIDEO_GUIDE", false);
        boolean swipeAble = initPos + 1 < urlList.size();
        if (!firstView && swipeAble) {
            guideImageView = findViewById(R.id.guide);
            guideImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.center_up);
            guideImageView.startAnimation(animation);
            SPUtils.put(this, "VIDEO_GUIDE", true);
        }

        collectImg = findViewById(R.id.collect_img);
        adapter = new VideoFragmentAdapter(this, videoFragmentList);
        // The callback is registered before the adapter and start position are set, so selection
        // changes made during setup can reach onPageSelected. setCurrentItem uses false to jump
        // without a scroll animation.
        viewPager.registerOnPageChangeCallback(new MyPageChangeCallBack(this));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initPos, false);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the player is in the foreground; onPause clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Deletions can shrink urlList below the current pager index, and the list may also be
        // empty.
        if (urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        // Re-announces the current path after returning to the activity. The collect icon is also
        // refreshed, because checkCloud may have changed the entry's cloud tag.
        EventBus.getDefault().post(new CurrentFragmentEvent(((VideoBean)urlList.get(viewPager.getCurrentItem())).getPath()));
        if (urlList.get(viewPager.getCurrentItem()).isCloudTag()) {
            collectImg.setImageResource(R.drawable.ic_collect);
        } else {
            collectImg.setImageResource(R.drawable.ic_un_collect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending checkCloud requests so their callbacks do not touch views of a
        // destroyed activity.
        compositeDisposable.clear();
    }

    public static void setUrlList(List<GridBean> videos) {
        urlList = videos;
    }

    @Override
    public void onPageSelected(int position) {
        MyLog.d(TAG, "onPageSelected " + position);
        // Pauses the pages on either side so only the selected video plays. Selecting 3 pauses 2
        // and 4; at index 0 or at the last index, only one neighbour exists and the bounds checks
        // skip the other.
        int fragmentSize = videoFragmentList.size();
        if (fragmentSize > position + 1) {
            videoFragmentList.get(position + 1).onPause();
        }

        if (position - 1 > -1) {
            videoFragmentList.get(position - 1).onPause();
        }

        // videoFragmentList is not rebuilt, so it can hold more entries than urlList; the checks
        // below use urlList.
        if (position >= urlList.size()) {
            return;
        }

        GridBean currentVideo = urlList.get(position);
        EventBus.getDefault().post(new CurrentFragmentEvent((((VideoBean)currentVideo).getPath())));
        String text = String.format(Locale.CHINA, "%d/%d", position + 1, urlList.size());
        numText.setText(text);

        // The guide is removed on the first move away from the start page. Nulling the field makes
        // this happen only once.
        if (initPos != position && guideImageView != null) {
            guideImageView.clearAnimation();
            guideImageView.setVisibility(View.GONE);
            guideImageView = null;
        }

        if (currentVideo.isCloudTag()) {
            collectImg.setImageResource(R.drawable.ic_collect);
        } else {
            collectImg.setImageResource(R.drawable.ic_un_collect);
        }

        try {
            // Only the start page is started after a 500 ms delay; later pages start at once. Any
            // exception from start is logged and not rethrown, so a failing fragment does not
            // crash page selection.
            if (position == initPos) {
                viewPager.postDelayed(() -> videoFragmentList.get(position).start(), 500);
            } else {
                videoFragmentList.get(position).start();
            }
        } catch (Exception exception) {
            MyLog.d(TAG, MyLog.getStackTrace(exception));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                share();
                break;
            case R.id.delete:
                // Deletion needs confirmation; only the positive button calls deleteVideo, and
                // both buttons dismiss the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_video_tip));
                builder.setTitle(R.string.tip);

                builder.setPositiveButton(getString(R.string.sure), (di, which) -> {
                    deleteVideo();
                    di.dismiss();
                });

                builder.setNegativeButton(getString(R.string.cancel), (di, which) -> {
                    di.dismiss();
                });
                builder.create().show();
                break;
            case R.id.backup:
                // A video already tagged as in the cloud only gets a warning. Otherwise, or if the
                // pager or index is not valid, the code falls through to upload().
                ViewPager2 pager2 = viewPager;
                if (pager2 != null) {
                    int position = pager2.getCurrentItem();
                    if (urlList.size() > position && urlList.get(position).isCloudTag()) {
                        Toasty.warning(this, R.string.has_uploaded).show();
                        return;
                    }
                }
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * The shared stream uses a FileProvider content URI with read permission from API 24; below
     * that, or if getUriForFile throws, it falls back to a file URI.
     */
    private void share() {
        // Does nothing when the pager index has no matching list entry.
        if (urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        Intent intent = new Intent();
        String path = ((VideoBean)urlList.get(viewPager.getCurrentItem())).getPath();
        // The file URI is the default; it stays in use below API 24.
        Uri uri = Uri.fromFile(new File(path));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(PlayerActivity.this, "com.talnovex.CleanSpirit.fileprovider", new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception exception) {
            uri = Uri.fromFile(new File(path));
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /**
     * A logged-in user goes straight to checkCloud. Otherwise a dialog is shown; confirming sends
     * the auth request and opens a loading dialog. The loading dialog's callback receives the
     * login result and then either continues with checkCloud or shows a bind failure.
     */
    private void upload() {
        if (!UserUtils.isLogin()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);

            builder.setPositiveButton(getString(R.string.sure), (di, which) -> {
                di.dismiss();

                // Without the WeChat app there is no way to log in here, so only an error toast is
                // shown.
                if (msgApi.isWXAppInstalled()) {
                    // send oauth request
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);

                    LoadingDialog.Builder dialog = new LoadingDialog.Builder(this, login -> {
                        if (login) {
                            checkCloud();
                        } else {
                            Toasty.error(this, getString(R.string.bind_fail), Toasty.LENGTH_SHORT).show();
                        }
                    });
                    dialog.setTitle(getString(R.string.loading));
                    // Dialogs are shown only while the activity is not finishing, so none is
                    // attached to a closing window.
                    if (!isFinishing()) {
                        dialog.create().show();
                    }

                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toasty.LENGTH_SHORT).show();
                }
            });
            CustomDialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            checkCloud();
        }
    }

    /**
     * Asks the server whether the current video may be backed up, sending the open id, the path
     * and the file size. Code 0 queues the backup, -1 means it was already uploaded, and any other
     * code shows the no-space dialog. A null response is ignored, and request errors are only
     * logged.
     */
    private void checkCloud() {
        if (urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        GridBean item = urlList.get(viewPager.getCurrentItem());
        String path = ((VideoBean)item).getPath();
        // The open id is read from the app settings database under the key "open_id".
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        params.put("localPath", path);
        // File.length() gives 0 for a missing file, so the request still goes out with size 0.
        params.put("size", new File(path).length());
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://cloud-service.example/cleaner-app/cloud/check", JSON.toJSONString(params), BaseRet.class);
        // The request runs on the shared pool thread; results come back on the main thread because
        // the success path updates collectImg and shows toasts.
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        if (response.getCode() == 0) {
                            try {
                                MyLog.d(TAG, "begin backup file: " + path);
                                // The path is recorded as a backup and announced through
                                // BackupVideoEvent, then passed to the backup service with the
                                // mode value 2.
                                AppStatusInfo.instance().addBackup(path);
                                EventBus.getDefault().post(new BackupVideoEvent(path));
                                ServiceProxy.instance().backupControl().backupFile(path, 2);
                                // The tag is set on the shared list entry, so later page
                                // selections and onResume show the collected icon for it.
                                item.setCloudTag(true);
                                collectImg.setImageResource(R.drawable.ic_collect);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            Toasty.info(this, R.string.add_upload_list, Toasty.LENGTH_SHORT).show();
                        } else if (response.getCode() == -1) {
                            Toasty.info(MyApplication.getContext(),R.string.has_uploaded,Toasty.LENGTH_SHORT).show();
                        } else {
                            showNoSpaceTip();
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, throwable.getMessage());
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Offered when the server refuses for a reason other than "already uploaded". The user can
     * either open cloud space management or the cloud purchase screen.
     */
    private void showNoSpaceTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);

        builder.setNegativeButton(getString(R.string.manage_cloud_space), (di, which) -> {
            startActivity(new Intent(this, BackupCloudActivity.class));
            di.dismiss();
        });

        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (di, which) -> {
            startActivity(new Intent(this, CloudPayActivity.class));
            di.dismiss();
        });

        CustomDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The Cleaner call returns its result directly and the listener callbacks do nothing, so the
     * outcome is read from ret. If any file was skipped, a SkipWhiteEvent is posted and the list
     * and pager stay unchanged.
     */
    private void deleteVideo() {
        if (urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String path = ((VideoBean)urlList.get(viewPager.getCurrentItem())).getPath();
        List<String> list = new ArrayList<>();
        list.add(path);
        CleanRet ret = Cleaner.instance().deleteFile(list, new OnCleanFolderListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(long size, List<String> skipList) {

            }
        }, true);
        if (ret.getSkipNum() > 0) {
            EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
        } else {
            // The entry is removed from urlList and, with the same index, from the adapter,
            // keeping the pager and the list aligned.
            int current = viewPager.getCurrentItem();
            urlList.remove(current);
            MyLog.d(TAG, "delete item: " + current);
            adapter.deleteItem(current);
            // After 500 ms the same index is selected again; it now holds the following video.
            // Deleting index 2 of 0..4 moves the former index 3 to 2. When the last video is
            // deleted, the size check skips the event.
            viewPager.postDelayed(() -> {
                viewPager.setCurrentItem(current);
                MyLog.d(TAG, "delete after item: " + current);
                if (urlList != null && urlList.size() > current) {
                    String newPath = ((VideoBean)urlList.get(current)).getPath();
                    EventBus.getDefault().post(new CurrentFragmentEvent(newPath));
                }
            },500);
        }
    }
}
