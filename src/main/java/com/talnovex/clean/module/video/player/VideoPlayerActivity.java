/*
 * Adds a more-actions menu and error handling on top of the base player for a local video file:
 * upload to cloud backup, delete, save to the gallery and share. Upload needs a logged-in user;
 * otherwise the user is asked to log in through WeChat, and checkCloud runs once that login
 * succeeds. checkCloud asks the backup server whether the file may be uploaded. On approval it
 * marks the path as backing up, announces it on EventBus and hands it to the backup service.
 * Network and copy work run on the app thread pool and finish on the main thread, tracked in one
 * CompositeDisposable that onDestroy clears.
 */
package com.talnovex.clean.module.video.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;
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
import com.talnovex.clean.module.player.BasePlayerActivity;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.video.bean.BackupVideoEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerActivity extends BasePlayerActivity {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * Used both to create msgApi and to register the app in onCreate.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI msgApi;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens here, before upload can send a login request through msgApi.
        msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        msgApi.registerApp(WX_APP_ID);

        Map<String, String> data = new HashMap<>();
        data.put("source", "local");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending cloud checks and gallery copies, so their callbacks do not run
        // against a destroyed activity.
        compositeDisposable.clear();
    }

    @Override
    public void onMore() {
        super.onMore();
        showMoreDialog();
    }

    /**
     * Menu items depend on the file: upload is left out while the path is already backing up, and
     * save-to-album is left out when the path contains DCIM.
     */
    private void showMoreDialog() {
        ArrayList<DialogMenuItem> list = new ArrayList<>();
        String clickPath = videourl.replace("file://", "");
        // 是否备份中
        if (!AppStatusInfo.instance().isBackup(clickPath)) {
            list.add(new DialogMenuItem(getString(R.string.upload), R.mipmap.ic_upload));
        }
        list.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));
        if (!clickPath.contains("DCIM")) {
            list.add(new DialogMenuItem(getString(R.string.save_to_album), R.mipmap.d_save));
        }
        list.add(new DialogMenuItem(getString(R.string.share), R.mipmap.d_share));

        /* 列表 */
        NormalListDialog dialog = new NormalListDialog(this, list);
        dialog.cornerRadius(0);
        dialog.titleTextSize_SP(16f);
        dialog.itemTextSize(14f);
        dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
        dialog.title(getString(R.string.choose)).show();
        // The click handler switches on each item's icon resource rather than its position,
        // because positions shift when optional items are left out.
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            dialog.dismiss();
            DialogMenuItem item = list.get(position);
            switch (item.mResId) {
                case R.mipmap.ic_upload:
                    upload();
                    break;
                case R.mipmap.d_delete:
                    // Passes true for the Cleaner's dialog flag, then closes the player as soon as
                    // deleteFile returns.
                    deleteVideo(true);
                    finish();
                    break;
                case R.mipmap.d_save:
                    save();
                    break;
                case R.mipmap.d_share:
                    share(videourl);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * When logged out, asks for confirmation, then sends a WeChat auth request and shows a loading
     * dialog. That dialog's callback runs checkCloud on success or shows a bind-failure toast.
     */
    private void upload() {
        if (!UserUtils.isLogin()) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                dialog.dismiss();
                // 微信登录
                if (msgApi.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this, success -> {
                        if (success) {
                            checkCloud();
                        } else {
                            Toasty.error(this, getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    loadBuilder.setTitle(R.string.loading);
                    if (!isFinishing()) {
                        final LoadingDialog loadingDialog = loadBuilder.create();
                        loadingDialog.show();
                    }
                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
            });
            final CustomDialog dialog = builder.create();
            // Dialogs here are shown only while the activity is not finishing.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            // 已登录，查询云端
            checkCloud();
        }
    }

    /**
     * Sends open_id, the local path and the file size to the server; File.length() gives 0 for a
     * file that does not exist.
     */
    private void checkCloud() {
        String clickPath = videourl.replace("file://", "");

        String openid = SqLiteProxy.instance().queryString2(
                "app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openid);
        map.put("localPath", clickPath);
        File file = new File(clickPath);
        long size = file.length();
        map.put("size", size);
        String json = JSON.toJSONString(map);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost(
                "https://www.cloud-backup.example/cleaner-app/cloud/check",
                json,
                BaseRet.class
        );
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                            // A null response is ignored. Code 0 starts a backup, -1 means the
                            // file was uploaded already, and any other code is handled as no cloud
                            // space left.
                            if (ret != null) {
                                if (ret.getCode() == 0) {
                                    try {
                                        MyLog.d(TAG, "begin backup file: " + videourl);
                                        // Marking the path before anything else makes later
                                        // showMoreDialog calls leave out the upload item.
                                        AppStatusInfo.instance().addBackup(clickPath);
                                        EventBus.getDefault().post(new BackupVideoEvent(clickPath));
                                        // 2: video file type
                                        ServiceProxy.instance().backupControl().backupFile(clickPath, 2);
                                    } catch (RemoteException e) {
                                        // A RemoteException from the backup service is printed,
                                        // and the info toast below is still shown.
                                        e.printStackTrace();
                                    }
                                    Toasty.info(VideoPlayerActivity.this, R.string.add_upload_list, Toast.LENGTH_SHORT).show();
                                } else if (ret.getCode() == -1) {
                                    Toasty.info(MyApplication.getContext(), R.string.has_uploaded, Toast.LENGTH_SHORT).show();
                                } else {
                                    showNoSpaceTip();
                                }
                            }
                        },
                        throwable -> MyLog.d(TAG, throwable.getMessage())
                ));
    }

    /**
     * Offers two ways forward: managing the existing cloud space or buying more.
     */
    private void showNoSpaceTip() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (dialog, which) -> {
            startActivity(new Intent(VideoPlayerActivity.this, BackupCloudActivity.class));
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
            startActivity(new Intent(VideoPlayerActivity.this, CloudPayActivity.class));
            dialog.dismiss();
        });
        final CustomDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Copies the file on the thread pool, then passes the destination path returned by
     * copyVideoToGallery to ImageUtils.broadcast on the main thread.
     */
    @Override
    public void save() {
        Observable<String> ob = Observable.create(emitter -> {
            String sr = videourl.replace("file://", "");
            String dt = FileUtils.copyVideoToGallery(sr);
            emitter.onNext(dt);
        });
        compositeDisposable.add(ob.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((dt) -> ImageUtils.broadcast(MyApplication.getContext(), dt), e -> {
                }));
    }

    private void share(String url) {
        Intent intent = new Intent();
        String sr = url.replace("file://", "");
        // Default uri, kept as is when the API level is below 24 and no provider lookup is done.
        Uri uri = Uri.fromFile(new File(sr));
        try {
            // From API 24 a content URI from the FileProvider is used, with temporary read
            // permission for the receiving app. If the provider throws, a file URI is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(sr));
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            // 若必须使用不推荐的 Uri.FILE
            uri = Uri.fromFile(new File(sr));
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The generic video type lets any app that accepts video appear in the chooser.
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /**
     * Deletes the video together with the path made by swapping .mp4 for .jpg; for example,
     * /a/clip.mp4 also removes /a/clip.jpg. replace changes every occurrence of .mp4 in the path.
     */
    private void deleteVideo(boolean needDialog) {
        String clickPath = videourl.replace("file://", "");
        String videoPath = clickPath.replace(".mp4", ".jpg");
        List<String> list = new ArrayList<>();
        list.add(clickPath);
        list.add(videoPath);

        // needDialog goes straight to deleteFile. The listener callbacks are empty, so only the
        // returned CleanRet is used.
        CleanRet cleanRet = Cleaner.instance().
                deleteFile(list, new OnCleanFolderListener() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onFinish(long size, List<String> deletedFilePathList) {

                    }
                }, needDialog);
        // Files that deleteFile skipped are reported on EventBus with their skip count and skip
        // size.
        if (cleanRet.getSkipNum() > 0) {
            EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(),
                    cleanRet.getSkipSize()));
        }
    }

    /**
     * When the base player reports an error, offers to delete the file; that path passes false for
     * needDialog and then closes the player.
     */
    @Override
    public void onError() {
        super.onError();
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.video_file_bad));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            deleteVideo(false);
            finish();
        });
        final CustomDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
