/*
 * Shows a swipeable full-screen pager over a static list of image paths, which callers fill
 * through setImages before they start the activity; the start index comes in the "position" extra.
 * Page changes keep currentPosition, the "n/total" label and the backup icon in step. The share,
 * delete and upload paths read the entry at currentPosition. Delete and the cloud check run on a
 * pool thread through RxJava and return to the main thread. Every subscription goes into
 * compositeDisposable so onDestroy can drop it. Backup first needs a WeChat login, then asks the
 * server whether the file may be stored before it queues the file with the backup service.
 */
package com.talnovex.clean.module.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.talnovex.clean.module.image.bean.BackupImageEvent;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.clean.widget.Adapter.FullScreenImageGalleryAdapter;
import com.talnovex.clean.widget.AutoNotifyViewPager;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;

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

@SuppressLint("NonConstantResourceId")
public class FullScreenImageActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Boolean extra, false by default; when true it hides the share, delete and backup buttons
     * together.
     */
    public static final  String HIDE_MENU = "HIDE_MENU";
    private static final String TAG = "FullScreenImageActivity";
    /**
     * Boolean extra, false by default; when true it hides only the delete button.
     */
    public static final  String EXTRA_HIDE_DELETE_BOOLEAN = "HIDE_DELETE";
    public static final  String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";

    private FullScreenImageGalleryAdapter mFullScreenImageGalleryAdapter;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AutoNotifyViewPager mViewPager;
    /**
     * Static so a caller can hand over the list before the activity exists. It holds the caller's
     * own reference, so removals made here on delete also shrink the caller's list object.
     */
    private static List<String> images;
    /**
     * Index of the page on screen, kept by onPageSelected; it stays 0 until the first
     * page-selected callback.
     */
    private int currentPosition;
    private TextView positionText;
    /**
     * Shows whether the current image is backed up: the collect drawable when it is, the
     * un-collect one when it is not.
     */
    private ImageView collectImg;

    // Time of the last delete, deletes are allowed at most once per 1.5s
    private long deleteTime = 0;
    /**
     * Start page from the "position" extra; Bundle.getInt gives 0 when the key is absent.
     */
    private int mStartPosition;

    /**
     * WeChat API handle; upload uses it to check that WeChat is installed and to send the login
     * auth request.
     */
    private IWXAPI msgApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_full_screen);
        // A null or empty list ends the activity here, before bindViews calls images.size() and
        // before the pager is given an adapter.
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        // Must run before setUpViewPager, which uses mViewPager. The label is built while
        // currentPosition is still 0, so it first reads "1/N".
        bindViews();
        boolean hideDelete = getIntent().getBooleanExtra(EXTRA_HIDE_DELETE_BOOLEAN, false);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // This key matches the extra put by ImageBaseGridActivity.onItemClick.
                mStartPosition = bundle.getInt("position");
            }
        }
        collectImg = findViewById(R.id.collect_img);
        // Needs mViewPager from bindViews and mStartPosition read above, so the order of these
        // steps matters.
        setUpViewPager();
        msgApi = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID", false);
        // The app is registered with the SDK here so that the later sendReq in upload can reach
        // WeChat.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        boolean hideMenu = getIntent().getBooleanExtra(HIDE_MENU, false);
        View shareView = findViewById(R.id.share);
        shareView.setOnClickListener(this);
        if (hideMenu) {
            shareView.setVisibility(View.GONE);
        }

        View deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        // Delete is hidden when either flag is set. Share and backup follow only HIDE_MENU.
        if (hideDelete || hideMenu){
            deleteView.setVisibility(View.GONE);
        }
        View cloud = findViewById(R.id.backup);
        cloud.setOnClickListener(this);
        if (hideMenu){
            cloud.setVisibility(View.GONE);
        }


    }

    /**
     * Call this before startActivity, otherwise onCreate finishes at once. The list is stored by
     * reference, not copied.
     */
    public static void setImages(List<String> images) {
        FullScreenImageActivity.images = images;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page listener is detached and pending delete or cloud-check subscriptions are
        // disposed, so their main-thread callbacks do not run against a destroyed screen.
        removeListeners();
        compositeDisposable.dispose();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.delete:
                // The delete runs only from the positive button of this confirmation dialog;
                // cancel just closes it.
                CustomDialog.Builder builder = new CustomDialog.Builder(FullScreenImageActivity.this);
                String msg = "\t\t" + getString(R.string.delete_image_tip);
                builder.setMessage(msg);
                builder.setTitle(R.string.tip);

                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    delete();
                    dialog.dismiss();
                })
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .create().show();
                break;

            case R.id.share:
                shareSingleImage();
                break;
            case R.id.backup:
                // The backed-up check uses the pager's own current item. If mViewPager is null the
                // check is skipped and upload goes ahead.
                if (mViewPager != null) {
                    int currentItem = mViewPager.getCurrentItem();
                    String path = images.get(currentItem);
                    if (AppStatusInfo.instance().isBackup(path)) {
                        Toasty.warning(this, R.string.has_uploaded).show();
                        return;
                    }
                }
                upload();

                break;
        }

    }

    /**
     * 上传到云端
     */
    private void upload() {

        // A user who is not logged in gets a prompt, and confirming starts the WeChat auth
        // request. The LoadingDialog callback result then decides between continuing to checkCloud
        // and a bind-failed toast. A logged-in user goes straight to checkCloud.
        if (!UserUtils.isLogin()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(FullScreenImageActivity.this);
            String msg = "\t\t" + getString(R.string.login_tip);
            builder.setMessage(msg);
            builder.setTitle(R.string.tip);

            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                dialog.dismiss();
                if (msgApi.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);

                    LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this, result -> {
                        if (result){
                            checkCloud();
                        }else {
                            Toasty.error(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    loadBuilder.setTitle(R.string.loading);
                    // The loading dialog is not shown once the activity is finishing.
                    if (!isFinishing()) {
                        loadBuilder.create().show();
                    }
                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
            })

            .create().show();
        }else {
            checkCloud();

        }

    }




    @Override
    public void delete() {
        // Throttle example: a delete at t=1000 ms followed by a tap at t=2200 gives 1200, which is
        // not over 1500, so it is refused with a toast; a tap at t=2600 gives 1600 and passes.
        // deleteTime starts at 0, so the first delete always passes. deleteImage only schedules
        // work, so the window counts from scheduling, not from completion.
        if (System.currentTimeMillis() - deleteTime > 1500) {
            deleteImage();
            deleteTime = System.currentTimeMillis();
        } else {
            Toasty.error(this, getString(R.string.back_to_up_page), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传文件到云端,如果文件已经上传过，则不上传
     */
    private void checkCloud() {

        // The scheme prefix is stripped for File and the server request, while the prefixed path
        // stays the key for AppStatusInfo, matching the lookup in onPageSelected.
        String path = images.get(currentPosition);
        String localPath = path.replace("file://", "");
        // The openId comes from the local app_setting database under the key open_id.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db","select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("openId", openId);
        paramsMap.put("localPath", localPath);

        File file = new File(localPath);

        // File.length() returns 0 for a missing file, so the server then receives a size of 0.
        paramsMap.put("size", file.length());
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://cleaner.example/cleaner-app/cloud/check", JSON.toJSONString(paramsMap), BaseRet.class);

        // The request runs on the shared pool thread and the result is handled on the main thread.
        // A null result does nothing, and an error is only logged.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if (baseRet != null) {

                        // Code 0 marks the path as backed up locally, posts BackupImageEvent so an
                        // open grid can tag the item, hands the file to the backup service and
                        // switches the icon. Code -1 means it was already uploaded. Any other code
                        // opens the no-space dialog.
                        if (baseRet.getCode() == 0) {

                            try {
                                MyLog.d(TAG, "begin backup file: " + localPath);

                                // 非管理器上传到云端, 直接标记，提示已经进入上传队列
                                AppStatusInfo.instance().addBackup(path);
                                EventBus.getDefault().post(new BackupImageEvent(localPath));

                                // This call to the bound service can throw RemoteException. It is
                                // caught, so the queued toast below still shows when it fails.
                                ServiceProxy.instance().backupControl().backupFile(localPath, 1);
                                collectImg.setImageResource(R.drawable.ic_collect);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            Toasty.info(MyApplication.getContext(), "文件加入上传列表", Toast.LENGTH_SHORT).show();

                        } else if (baseRet.getCode() == -1) {
                            Toasty.info(MyApplication.getContext(), "已经上传过啦！", Toast.LENGTH_SHORT).show();
                        } else {
                            showNoSpaceTip();
                        }
                    }
                }, throwable -> MyLog.d(TAG, throwable.getMessage())));


    }



    /**
     * 空间不足时，提示购买
     */
    private void showNoSpaceTip() {
        // The no-space dialog offers two routes: manage existing cloud space, or buy more.
        CustomDialog.Builder builder = new CustomDialog.Builder(FullScreenImageActivity.this);
        String msg = "\t\t" + getString(R.string.cloud_space_is_non);
        builder.setMessage(msg);
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (dialog, which) -> {

            Intent intent = new Intent(FullScreenImageActivity.this, BackupCloudActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
            Intent intent = new Intent(FullScreenImageActivity.this, CloudPayActivity.class);
            startActivity(intent);
            dialog.dismiss();
        }).create().show();
    }

    public void shareSingleImage() {
        String path = images.get(currentPosition);
        path = path.replace("file://", "");
        Intent shareIntent = new Intent();
        Uri uri = Uri.fromFile(new File(path));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(path));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = Uri.fromFile(new File(path));
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    private void bindViews() {
        positionText = (TextView) findViewById(R.id.position);
        mViewPager = (AutoNotifyViewPager) findViewById(R.id.vp);
        // Locale.CHINA fixes the digit format. Example: currentPosition 2 with 5 images shows
        // "3/5".
        positionText.setText(String.format(Locale.CHINA, "%d/%d", currentPosition + 1, images.size()));
    }

    private void setUpViewPager() {
        mFullScreenImageGalleryAdapter = new FullScreenImageGalleryAdapter(images, this);
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        // The listener is added before setCurrentItem so that the start selection can reach it.
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPager.setCurrentItem(mStartPosition);
    }

    private void removeListeners() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
        }
    }

    private final AutoNotifyViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new AutoNotifyViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            if (mViewPager != null) {
                // The listener is the only place that updates currentPosition, the label and the
                // backup icon when the user swipes.
                mViewPager.setCurrentItem(position);
                FullScreenImageActivity.this.currentPosition = position;
                positionText.setText(String.format(Locale.CHINA, "%d/%d", currentPosition + 1, images.size()));

                String path = images.get(currentPosition);
                // Looks up the prefixed path, the same key that checkCloud passes to addBackup.
                if (AppStatusInfo.instance().isBackup(path)) {
                    collectImg.setImageResource(R.drawable.ic_collect);
                } else {
                    collectImg.setImageResource(R.drawable.ic_un_collect);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };


    /**
     * Deletes the current image's file on a worker thread, then removes it from the shared list
     * and refreshes the pager together on the main thread.
     */
    private void deleteImage() {

        // The index is captured before going async, so a swipe during the delete cannot change
        // which entry is deleted and then removed.
        int position = currentPosition;
        Observable<String> observable = Observable.create(emitter -> {

            String path = images.get(position);

            String localPath = path.replace("file://", "");

            List<String> pathList = new ArrayList<>();
            pathList.add(localPath);

            // Deletes a single file through Cleaner with a listener that does nothing. The
            // returned CleanRet reports files it skipped, and these are broadcast as a
            // SkipWhiteEvent with their count and size.
            CleanRet cleanRet = Cleaner.instance().deleteFile(pathList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish(long size, List<String> uselessList) {

                }
            }, true);

            if (cleanRet.getSkipNum() > 0){
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }

            // The emitted path only triggers the main-thread removal; the subscriber ignores its
            // value and uses the captured index.
            emitter.onNext(path);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The entry leaves the list even when the delete skipped it.
                    images.remove(position);
                    refreshPageView();
                }, throwable -> {
                }));


    }

    /**
     * Clamps currentPosition after a removal. Example: 3 images at index 2, one deleted, size is
     * now 2, 2 - 1 = 1 < 2, so the index becomes 1. Deleting index 0 of 3 leaves it at 0, which
     * now shows the next image.
     */
    private void refreshPageView() {
        if (images.size() == 0) {
            finish();
        }
        if (images.size() - 1 < currentPosition) {
            currentPosition--;
        }
        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
        // The adapter is set again and the pager moved to the clamped index so the view shows the
        // entry that now sits there.
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(currentPosition);

    }

    @Override
    public void onBackPress() {
        // Routes this base-class hook to the platform back handling.
        super.onBackPressed();
    }

}
