/*
 * Shows a full-screen, swipeable gallery over a static list of image paths that a caller hands
 * over with setImages before starting the activity, and offers share, delete and cloud backup for
 * the page in view. onCreate closes at once when that list is null or empty; otherwise it binds
 * views, opens the pager at the "position" extra and hides menu buttons according to intent flags.
 * The page-change listener keeps currentPosition, the "n/total" label and the backup icon in step
 * with the pager, and share, delete and the cloud check read their path at currentPosition.
 * Deleting and the cloud check run on a worker thread, apply results on the main thread and are
 * held in a CompositeDisposable that onDestroy clears. Backup needs a logged-in user and otherwise
 * starts a WeChat auth request first.
 */
package com.talnovex.CleanSpirit.module.image;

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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.image.bean.BackupImageEvent;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.CleanSpirit.widget.Adapter.FullScreenImageGalleryAdapter;
import com.talnovex.CleanSpirit.widget.AutoNotifyViewPager;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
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

/**
 * Desc: 查看单张图片
 */
public class FullScreenImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FullScreenImageActivity";

    /**
     * Boolean intent extra; when true only the delete button is hidden.
     */
    public static final String EXTRA_HIDE_DELETE_BOOLEAN = "HIDE_DELETE";

    /**
     * Boolean intent extra that hides share, delete and backup together.
     */
    public static final String HIDE_MENU = "HIDE_MENU";

    public static final String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";

    /**
     * Holds the cloud-check and delete subscriptions so onDestroy can dispose them and their
     * main-thread callbacks do not touch views of a destroyed activity.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private FullScreenImageGalleryAdapter mFullScreenImageGalleryAdapter;

    private AutoNotifyViewPager mViewPager;

    /**
     * Index of the page in view, starting at 0; changed only by the page-change listener and by
     * refreshPageView after a delete.
     */
    private int currentPosition;
    /**
     * First page to show, from the "position" int extra, or 0 when the intent has no extras.
     */
    private int mStartPosition;

    private static List<String> images;

    private ImageView collectImg;

    private TextView positionText;

    /**
     * Client created in onCreate and used by upload() to check that the app is installed and to
     * send the auth request.
     */
    private IWXAPI msgApi;

    /**
     * Time in milliseconds of the last accepted delete; starts at 0 so the first delete always
     * passes the 1500 ms throttle.
     */
    private long deleteTime = 0;

    /**
     * Must be called before the activity starts, otherwise onCreate finds no images and finishes.
     */
    public static void setImages(List<String> list) {
        images = list;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_full_screen);
        // With nothing to page through the activity closes before any view, listener or client is
        // set up, and the return keeps the rest of onCreate from running.
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        // Must run before setUpViewPager, which uses mViewPager found here.
        bindViews();
        boolean hideDelete = getIntent().getBooleanExtra(EXTRA_HIDE_DELETE_BOOLEAN, false);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "position" key yields 0, the first image.
                mStartPosition = extras.getInt("position");
            }
        }

        collectImg = findViewById(R.id.collect_img);

        // Runs after mStartPosition is read, because setUpViewPager jumps to that page.
        setUpViewPager();

        // Created and registered once here so the login path in upload() can use it later.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        boolean hideMenu = getIntent().getBooleanExtra(HIDE_MENU, false);

        View shareView = findViewById(R.id.share);
        shareView.setOnClickListener(this);
        if (hideMenu) {
            shareView.setVisibility(View.GONE);
        }

        View deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        // Delete is hidden by either flag, while share and backup are hidden only by HIDE_MENU.
        if (hideDelete || hideMenu) {
            deleteView.setVisibility(View.GONE);
        }

        View backupView = findViewById(R.id.backup);
        backupView.setOnClickListener(this);
        if (hideMenu) {
            backupView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending worker tasks so their results are not applied after destruction.
        compositeDisposable.clear();
        removeListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                shareSingleImage();
                break;

            case R.id.backup:
                // Refuses a second backup of a path already marked backed up; the check uses the
                // pager's current item, and when the pager is null upload() runs without it.
                if (mViewPager != null) {
                    int position = mViewPager.getCurrentItem();
                    String imagePath = images.get(position);
                    if (AppStatusInfo.instance().isBackup(imagePath)) {
                        Toasty.warning(this, R.string.has_uploaded).show();
                        return;
                    }
                }
                upload();
                break;

            case R.id.delete:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_image_tip));
                builder.setTitle(R.string.tip);
                builder.setPositiveButton(getString(R.string.sure),
                        (dialog, which) -> {
                            // Goes through the time throttle in delete() rather than deleting
                            // directly.
                            delete();
                            dialog.dismiss();
                        });

                builder.setNegativeButton(getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss());
                builder.create().show();
                break;
        }
    }

    /**
     * Logged-in users go straight to checkCloud. Otherwise a confirm dialog sends a WeChat auth
     * request and shows a loading dialog whose callback runs checkCloud on success or shows a
     * bind-failure toast; without the client installed only an error toast appears.
     */
    private void upload() {
        if (!UserUtils.isLogin()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure),
                    (dialog, which) -> {
                        dialog.dismiss();
                        //注册
                        if (msgApi.isWXAppInstalled()) {
                            //已安装微信客户端
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "login";
                            msgApi.sendReq(req);

                            LoadingDialog.Builder builder1 =
                                new LoadingDialog.Builder(this, isOk -> {
                                    if (isOk) {
                                        checkCloud();
                                    }else{
                                        Toasty.error(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            builder1.setTitle(R.string.loading);
                            // The loading dialog is not shown while the activity is finishing,
                            // since its window could not attach then.
                            if (!isFinishing()) {
                                builder1.create().show();
                            }
                        } else {
                        	Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                        }
                    });
            builder.create().show();
        } else {
            checkCloud();
        }
    }

    /**
     * Accepts a delete only when more than 1500 ms have passed since the last accepted one: with
     * deleteTime 10000, a tap at 11200 gives 1200, shows the error toast and leaves deleteTime as
     * is, while a tap at 11600 gives 1600 and deletes.
     */
    @Override
    public void delete() {
        long cur = System.currentTimeMillis();
        if ((cur - deleteTime) > 1500) {
            deleteImage();
            // The time is taken after deleteImage returns, which only queues the worker task.
            deleteTime = System.currentTimeMillis();
        } else {
            Toasty.error(this, getString(R.string.back_to_up_page), Toast.LENGTH_SHORT).show();
        }
    }

    //上传到云盘
    private void checkCloud() {
        String path = images.get(currentPosition);
        final String fullPath = path.replace("file://", "");
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("localPath", fullPath);
        // File.length() gives 0 for a file that does not exist, so such a request reports size 0.
        map.put("size", new File(fullPath).length());

        Observable<BaseRet> task =
            RsaNetworkUtils.rsaPost("http://www.cleaner.example/cleaner-app/cloud/check",
                JSON.toJSONString(map), BaseRet.class);

        compositeDisposable.add(
            task.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseRet -> {
                // A null result is dropped with no message to the user.
                if (baseRet == null) {
                    return;
                }

                // Code 0 means the file may be uploaded, -1 means it was already uploaded, and any
                // other code is taken as not enough cloud space.
                if (baseRet.getCode() == 0) {
                    //加入上传列表
                    try{
                        MyLog.d(TAG, "begin backup file: " + fullPath);
                        AppStatusInfo.instance().addBackup(path);
                        EventBus.getDefault().post(new BackupImageEvent(fullPath));
                        // A RemoteException from the service is only printed, and the "added to
                        // upload list" toast still shows afterwards.
                        ServiceProxy.instance().backupControl().backupFile(fullPath, 1);
                        collectImg.setImageResource(R.drawable.ic_collect);
                    }catch(RemoteException e){
                        e.printStackTrace();
                    }
                    Toasty.info(MyApplication.getContext(), "文件加入上传列表", Toast.LENGTH_SHORT).show();
                }else if(baseRet.getCode() == -1){
                    Toasty.info(MyApplication.getContext(), "已经上传过啦！", Toast.LENGTH_SHORT).show();
                } else {
                    //空间不足
                    showNoSpaceTip();
                }
            }, throwable -> MyLog.d(TAG, throwable.getMessage())));
    }

    //弹窗：空间不足
    private void showNoSpaceTip() {
        // Offers two ways out: managing cloud space or buying more; each button starts the
        // matching activity and then dismisses the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);

        builder.setNegativeButton(getString(R.string.manage_cloud_space),
                (dialog, which) -> {
                    startActivity(new Intent(this, BackupCloudActivity.class));
                    dialog.dismiss();
                });

        builder.setPositiveButton(getString(R.string.buy_cloud_disk),
                (dialog, which) -> {
                    startActivity(new Intent(this, CloudPayActivity.class));
                    dialog.dismiss();
                });
        builder.create().show();
    }

    //分享
    public void shareSingleImage() {
        String imagePath = images.get(currentPosition).replace("file://", "");

        Intent shareIntent = new Intent();
        Uri imageUri = Uri.fromFile(new File(imagePath));
        try {
            // On API 24 and above a content URI from FileProvider with read permission granted is
            // shared; if FileProvider throws, for example for a path outside its configured roots,
            // a plain file URI is used instead.
            if (Build.VERSION.SDK_INT >= 24) {
                //对于7.0及以上的，Android强制app下面的文件要用FileProvider协议
                File imageFile = new File(imagePath);
                imageUri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", imageFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageUri = Uri.fromFile(new File(imagePath));
        }

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // Wraps the send intent in a chooser so the user picks the target app.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    //绑定布局View
    private void bindViews() {
        positionText = (TextView) findViewById(R.id.position);
        mViewPager = (AutoNotifyViewPager) findViewById(R.id.vp);

        // currentPosition is still 0 here, so with 5 images the label reads "1/5" until a page
        // change updates it.
        positionText.setText(String.format(Locale.CHINA, "%d/%d", currentPosition + 1, images.size()));
    }

    //绑定适配器
    private void setUpViewPager() {
        // The adapter is given the same list object, so removals in deleteImage show after
        // notifyDataSetChanged.
        mFullScreenImageGalleryAdapter = new FullScreenImageGalleryAdapter(images, this);
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        // Registered before setCurrentItem, so any page-selected callback from the jump to
        // mStartPosition reaches it.
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPager.setCurrentItem(mStartPosition);
    }

    //页面滑动事件
    private final AutoNotifyViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new AutoNotifyViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Records the new index, rewrites the label (page 2 of 5 gives "3/5") and shows the
            // filled or empty backup icon according to AppStatusInfo.
            if (mViewPager != null) {
                mViewPager.setCurrentItem(i);
                currentPosition = i;
                positionText.setText(String.format(Locale.CHINA, "%d/%d", currentPosition + 1, images.size()));
                String path = images.get(currentPosition);
                if (AppStatusInfo.instance().isBackup(path)) {
                	collectImg.setImageResource(R.drawable.ic_collect);
                } else {
                	collectImg.setImageResource(R.drawable.ic_un_collect);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    //移除页面监听器
    private void removeListeners() {
        // Detaches the page listener during onDestroy; the null check covers a destroy after the
        // early finish in onCreate, where no pager was bound.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
        }
    }

    //删除图片
    private void deleteImage() {
        // The entry is removed on the main thread once the file delete has run on the worker
        // thread; refreshPageView then clamps currentPosition to the shorter list.
        final String path = images.get(currentPosition);
        // The path is captured before the task runs, so a swipe during the delete does not change
        // which entry is removed.
        Observable<String> task = Observable.create(emitter -> {
            String fullPath = path.replace("file://", "");
            List<String> list = new ArrayList<>();
            list.add(fullPath);
            // The file is passed without its prefix in a one-element list; the progress and finish
            // callbacks are left empty because the returned CleanRet carries the outcome.
            CleanRet deleteRet = Cleaner.instance().deleteFile(list, new OnCleanFolderListener() {
                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onFinish(long l, List<String> list) {
                }
            }, true);

            // Files that Cleaner skipped are reported through an event with their count and size.
            if (deleteRet.getSkipNum() > 0) {
                //有跳过文件
                EventBus.getDefault().post(new SkipWhiteEvent(deleteRet.getSkipNum(), deleteRet.getSkipSize()));
            }
            // Emits the original entry, prefix included, so the main thread removes the matching
            // list element.
            emitter.onNext(path);
        });

        compositeDisposable.add(
            task.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s -> {
                // List.remove(Object) removes only the first equal entry, so one of two duplicate
                // paths stays.
                images.remove(path);
                refreshPageView();
            }, throwable -> {

            }));
    }

    //更新数据
    private void refreshPageView() {
        if (images.size() == 0) {
            finish();
        }
        // Moves back one page when the deleted image was last: 3 images, deleting index 2 leaves
        // 2, and 1 < 2 gives currentPosition 1; deleting index 0 keeps 0, which now shows the
        // former second image.
        if ((images.size() - 1) < currentPosition) {
            currentPosition--;
        }
        // The adapter is notified and set again so the pager builds its pages from the shorter
        // list before jumping to currentPosition.
        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onBackPress() {
        // Hands back presses to the platform's default handling.
        super.onBackPressed();
    }
}
