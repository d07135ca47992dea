/*
 * Shows a vertically paged ViewPager2 of videos built from a static GridBean list and lets the
 * user share, delete or back up the video on screen. Callers fill that list through setUrlList
 * before the activity starts, and each entry is cast to VideoBean for its path. onCreate builds
 * one VideoFragment per entry and opens at the EXTRA_POS index. On each page change onPageSelected
 * pauses the neighbouring fragments, posts a CurrentFragmentEvent, refreshes the counter and
 * collect icon, and starts playback. Backup needs a logged-in user, obtained through a WeChat auth
 * request if needed, before checkCloud asks the server and queues the file.
 */
package com.talnovex.CleanSpirit.module.video.player;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.video.bean.BackupVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
import com.talnovex.CleanSpirit.module.video.player.event.CurrentFragmentEvent;
import com.talnovex.CleanSpirit.module.video.player.viewpager.MyPageChangeCallBack;
import com.talnovex.CleanSpirit.module.video.player.viewpager.PageSelectCallBack;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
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
     * The same id is passed to createWXAPI and registerApp in onCreate, so both calls refer to one
     * registration.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Shared by every instance and replaced by reference in setUrlList, so deleteVideo's removals
     * also shrink the caller's list. Index i here matches index i of videoFragmentList and the
     * pager position.
     */
    private static List<GridBean> urlList = new ArrayList<>();

    private ViewPager2 viewPager;
    private final List<VideoFragment> videoFragmentList = new ArrayList<>();
    private VideoFragmentAdapter adapter;
    private TextView numText;
    /**
     * Start page taken from the intent. onPageSelected uses it to delay the first playback and to
     * keep the guide visible until the user leaves this page.
     */
    private int initPos;
    public static final String EXTRA_POS = "extra_pos";
    private IWXAPI msgApi;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ImageView collectImg;
    private ImageView guideImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        viewPager = findViewById(R.id.vertical_viewpager);
        numText = findViewById(R.id.num);
        msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        msgApi.registerApp(WX_APP_ID);

        // Defaults to 0 when the extra is absent. For example, EXTRA_POS 2 with five entries opens
        // the third page and shows "3/5".
        initPos = getIntent().getIntExtra(EXTRA_POS, 0);
        for (int i = 0; i < urlList.size(); ++i) {
            VideoFragment videoFragment = new VideoFragment();
            videoFragment.initUrl(((VideoBean) urlList.get(i)).getPath());
            videoFragmentList.add(videoFragment);
        }
        numText.setText(String.format(Locale.CHINA, "%d/%d", initPos + 1, urlList.size()));
        // The guide shows at most once, and only when a later page exists. With initPos 4 of five
        // entries, hasNext is false, so the flag stays unset and the guide can still appear on a
        // later visit.
        boolean guide = (boolean) SPUtils.get(this, "VIDEO_GUIDE", false);
        boolean hasNext = (initPos + 1 < urlList.size());
        if(!guide && hasNext){
            guideImageView = findViewById(R.id.guide);
            guideImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.center_up);
            guideImageView.startAnimation(animation);
            SPUtils.put(this, "VIDEO_GUIDE", true);
        }
        collectImg = findViewById(R.id.collect_img);
        adapter = new VideoFragmentAdapter(this, videoFragmentList);
        // The callback is registered before the adapter is set and the item is moved, so it is
        // already listening when the pager reports the starting page.
        viewPager.registerOnPageChangeCallback(new MyPageChangeCallBack(this));
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page instead of scrolling through the earlier
        // pages.
        viewPager.setCurrentItem(initPos, false);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is resumed; onPause clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This covers an empty list, or a current index that no longer exists after a deletion.
        if(urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }

        // Re-announces the current video on resume and syncs the collect icon with the entry's
        // cloud tag.
        EventBus.getDefault().post(new CurrentFragmentEvent(((VideoBean) urlList.get(viewPager.getCurrentItem())).getPath()));
        if(urlList.get(viewPager.getCurrentItem()).isCloudTag()){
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
        // Disposes any pending cloud check so its subscriber never touches views after destroy.
        compositeDisposable.clear();
    }

    /**
     * Must be called before the activity is created, because onCreate builds the fragments from
     * this list. The list is stored as given.
     */
    public static void setUrlList(List<GridBean> urls) {
        urlList = urls;
    }


    @Override
    public void onPageSelected(int position) {
        MyLog.d(TAG, "onPageSelected " + position);
        // 暂停相邻页面的播放
        if (videoFragmentList.size() > (position + 1)) {
            videoFragmentList.get(position + 1).onPause();
        }
        if (position - 1 > -1) {
            videoFragmentList.get(position - 1).onPause();
        }
        // The two lists can differ in length after a deletion, so the url list is bounds-checked
        // separately.
        if(position >= urlList.size()) {
            return;
        }
        GridBean bean = urlList.get(position);
        EventBus.getDefault().post(new CurrentFragmentEvent(((VideoBean) bean).getPath()));
        numText.setText(String.format(Locale.CHINA, "%d/%d", (position  + 1), urlList.size()));

        // The guide is removed the first time a page other than the start page is selected.
        // Nulling the field makes this run only once.
        if (initPos != position && guideImageView != null){
            guideImageView.clearAnimation();
            guideImageView.setVisibility(View.GONE);
            guideImageView = null;
        }

        if(bean.isCloudTag()){
            collectImg.setImageResource(R.drawable.ic_collect);
        } else {
            collectImg.setImageResource(R.drawable.ic_un_collect);
        }
        try {
            // The start page begins playback 500 ms later, while every other page starts at once.
            // Any exception is logged and playback is left as it was.
            if(position == initPos) {
                viewPager.postDelayed(() -> videoFragmentList.get(position).start(), 500);
            } else {
                videoFragmentList.get(position).start();
            }
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                share();
                break;
            case R.id.delete: {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_video_tip));
                builder.setTitle(R.string.tip);
                // Deletion runs only from the dialog's positive button; cancelling just dismisses
                // the dialog.
                builder.setPositiveButton(getString(R.string.sure), (dialog1, which) -> {
                    deleteVideo();
                    dialog1.dismiss();
                }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                CustomDialog dialog = builder.create();
                dialog.show();
            }

            break;
            case R.id.backup:
                // An entry that is already cloud-tagged gets a warning and stops here. If the
                // index is out of range, upload still runs, and checkCloud's own guard returns
                // early.
                if(viewPager != null) {
                    int index = viewPager.getCurrentItem();
                    if(urlList.size() > index) {
                        GridBean videoBean = urlList.get(index);
                        if(videoBean.isCloudTag()){
                            Toasty.warning(this, R.string.has_uploaded).show();
                            return;
                        }
                    }
                }
                upload();
                break;
        }
    }

    private void share() {
        // Nothing is shared when the current index has no entry.
        if(urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        Intent shareIntent = new Intent();

        String path = ((VideoBean) urlList.get(viewPager.getCurrentItem())).getPath();
        Uri uri = Uri.fromFile(new File(path));
        try {
            // On API 24 and above, a FileProvider content URI with a read grant is used. If the
            // provider throws, the plain file URI from the line above is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(path));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception ignore) {
            uri = Uri.fromFile(new File(path));
        }
        //设置分享行为
        shareIntent.setAction(Intent.ACTION_SEND);
        //添加分享的视频路径
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // 支持所有视频类型
        shareIntent.setType("video/*");
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    private void upload(){
        // A logged-out user first sees a confirmation dialog. Confirming sends a WeChat auth
        // request with scope snsapi_userinfo and state "login", then shows a loading dialog. That
        // dialog's callback runs checkCloud when refresh is true and shows bind_fail otherwise.
        if(!UserUtils.isLogin()) {
            CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
            builder2.setMessage("\t\t" + getString(R.string.login_tip));
            builder2.setTitle(R.string.tip);
            builder2.setPositiveButton(getString(R.string.sure), (dialog1, which) -> {
                dialog1.dismiss();
                if (msgApi.isWXAppInstalled()) {
                    // send oauth request
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    // 等待
                    LoadingDialog.Builder builder4 = new LoadingDialog.Builder(this,(refresh) -> {
                        if(refresh){
                            checkCloud();
                        } else {
                            Toasty.error(this, getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder4.setTitle(getString(R.string.loading));
                    // The dialogs are shown only while the activity is not finishing, so none is
                    // attached to a window that is closing.
                    if(!isFinishing()) {
                        builder4.create().show();
                    }
                } else {
                    // Without WeChat installed, no login can be attempted, so only an error toast
                    // appears.
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
            });

            CustomDialog dialog2 = builder2.create();
            if(!isFinishing()) {
                dialog2.show();
            }
        } else {
            checkCloud();
        }
    }

    private void checkCloud(){
        // This is reached from both the logged-in branch and the loading-dialog callback, so the
        // current index is checked again here.
        if(urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        GridBean bean = urlList.get(viewPager.getCurrentItem());
        String path = ((VideoBean) bean).getPath();
        // The open id comes from the app_setting table row with key open_id and is sent with the
        // local path and size.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("localPath", path);
        // File.length returns 0 for a missing file, so a deleted path is still sent, with size 0.
        map.put("size", new File(path).length());
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://www.app-host.example/cleaner-app/cloud/check", JSON.toJSONString(map), BaseRet.class);
        // The request runs on the shared thread pool and the result is delivered on the main
        // thread, so views and toasts can be touched. Errors are only logged.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
            if(ret != null) {
                // Code 0 queues the backup, -1 means the file is already uploaded, and any other
                // code opens the no-space dialog. A null result does nothing.
                if(ret.getCode() == 0) {
                    try {
                        MyLog.d(TAG, "begin backup file: " + path);
                        AppStatusInfo.instance().addBackup(path);
                        EventBus.getDefault().post(new BackupVideoEvent(path));
                        // If this service call throws RemoteException, the tag and icon updates
                        // after it are skipped. The backup record and the event above have already
                        // been made, and the add_upload_list toast below still shows.
                        ServiceProxy.instance().backupControl().backupFile(path, 2);
                        bean.setCloudTag(true);
                        collectImg.setImageResource(R.drawable.ic_collect);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Toasty.info(this , R.string.add_upload_list, Toast.LENGTH_SHORT).show();
                } else if(ret.getCode() == -1) {
                    Toasty.info(MyApplication.getContext(), R.string.has_uploaded, Toast.LENGTH_SHORT).show();
                } else {
                    showNoSpaceTip();
                }
            }
        }, e -> {
            MyLog.d(TAG, e.getMessage());
        }));

    }

    /**
     * The negative button opens cloud space management and the positive button opens the purchase
     * screen; both dismiss the dialog.
     */
    private void showNoSpaceTip(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (dialog, which) -> {
            Intent intent = new Intent(this, BackupCloudActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
            Intent intent = new Intent(this, CloudPayActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        CustomDialog dialog = builder.create();
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    private void deleteVideo() {
        if(urlList.size() <= viewPager.getCurrentItem()) {
            return;
        }
        String path = ((VideoBean) urlList.get(viewPager.getCurrentItem())).getPath();
        List<String> paths = new ArrayList<>();
        paths.add(path);
        // The result is read on the next line, right after the call returns. The listener's
        // callbacks do nothing here.
        CleanRet ret = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener() {
            @Override
            public void onFinish(long finishTime, List<String> lastScanNum) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }, true);
        // When the file was skipped, its count and size are posted in a SkipWhiteEvent and neither
        // list is changed.
        if (ret.getSkipNum() > 0) {
            EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
        } else {
            // The entry is removed at the same index from urlList and, through the adapter, from
            // the pages, so the indexes stay aligned.
            int currentItem = viewPager.getCurrentItem();
            urlList.remove(currentItem);
            MyLog.d(TAG, "delete item: " + currentItem);
            adapter.deleteItem(currentItem);
            // After 500 ms the same index is selected again and now holds the next video. Deleting
            // index 2 of five leaves four entries, and index 2 is the former fourth video, whose
            // path is announced. Deleting index 4 of five fails the size check, so no event is
            // posted.
            viewPager.postDelayed(() -> {
                viewPager.setCurrentItem(currentItem);
                MyLog.d(TAG, "delete after item: " + currentItem);
                if (urlList != null && urlList.size() > currentItem)  {
                    String selectedPath = ((VideoBean) urlList.get(currentItem)).getPath();
                    EventBus.getDefault().post(new CurrentFragmentEvent(selectedPath));
                }
            }, 500);
        }
    }
}
