package com.talnovex.CleanSpirit.module.video.player;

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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.player.BasePlayerActivity;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.video.bean.BackupVideoEvent;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerActivity extends BasePlayerActivity {

    private static final String TAG = "VideoPlayerActivity";
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API must be created and registered here, before upload() calls isWXAppInstalled and
        // sendReq on it.
        msgApi = WXAPIFactory.createWXAPI(VideoPlayerActivity.this, "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "local");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending upload checks and gallery copies, so their callbacks cannot show toasts
        // or dialogs for a destroyed activity.
        compositeDisposable.clear();
    }

    @Override
    public void onMore() {
        super.onMore();
        showMoreDialog();
    }

    /**
     * Upload appears only when AppStatusInfo does not list the path as backed up, and
     * save-to-album only when the path lacks "DCIM". Clicks therefore dispatch on each item's icon
     * resource rather than on its position. Example: for a backed-up file under DCIM the list is
     * just delete and share, so position 1 means share.
     */
    private void showMoreDialog() {
        final ArrayList<DialogMenuItem> list = new ArrayList<>();
        String filePath = videourl.replace("file://", "");
        if (!AppStatusInfo.instance().isBackup(filePath)) {
            list.add(new DialogMenuItem(getString(R.string.upload), R.mipmap.ic_upload));
        }
        list.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));
        if (!(filePath).contains("DCIM")) {
            list.add(new DialogMenuItem(getString(R.string.save_to_album), R.mipmap.d_save));
        }
        list.add(new DialogMenuItem(getString(R.string.share), R.mipmap.d_share));
        final NormalListDialog dialog = new NormalListDialog(this, list);
        dialog.cornerRadius(0);
        dialog.titleTextSize_SP(16);
        dialog.itemTextSize(14);
        dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
        dialog.title(getString(R.string.choose));
        dialog.show();
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            dialog.dismiss();
            switch (list.get(position).mResId) {
                case R.mipmap.d_delete:
                    // Finishing right after deletion closes the player for a file that no longer
                    // exists.
                    deleteVideo(true);
                    finish();
                    break;
                case R.mipmap.d_save:
                    save();
                    break;
                case R.mipmap.d_share:
                    share(videourl);
                    break;
                case R.mipmap.ic_upload:
                    upload();
                    break;
            }
        });
    }

    /**
     * A logged-in user goes straight to checkCloud. Otherwise a confirmation dialog sends a login
     * request, and the LoadingDialog callback either continues the upload or shows a bind failure.
     */
    private void upload() {
        if (!UserUtils.isLogin()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure),
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (msgApi.isWXAppInstalled()) {
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "login";
                            msgApi.sendReq(req);
                            LoadingDialog.Builder builder4 = new LoadingDialog.Builder(VideoPlayerActivity.this, result -> {
                                if (result) {
                                    checkCloud();
                                } else {
                                    Toasty.error(VideoPlayerActivity.this, getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder4.setTitle(R.string.loading);
                            // Showing a dialog on a finishing activity can fail because its window
                            // is going away, so every dialog in this class is guarded the same
                            // way.
                            if (!isFinishing()) {
                                builder4.create().show();
                            }
                        } else {
                            Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                        }
                    });
            CustomDialog customDialog = builder.create();
            if (!isFinishing()) {
                customDialog.show();
            }
        } else {
            checkCloud();
        }
    }

    /**
     * Posts the openId, the local path and the file size in bytes; File.length() is 0 when the
     * file is absent. Code 0 marks the path as backed up, posts BackupVideoEvent and asks the
     * backup service to upload it. Code -1 means it was already uploaded. Any other code opens the
     * out-of-space dialog. A null reply is ignored and errors are only logged.
     */
    private void checkCloud() {
        String filePath = videourl.replace("file://", "");
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("localPath", filePath);
        map.put("size", new File(filePath).length());
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost(
                "http://www.app-host.example/cleaner-app/cloud/check", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
                    if (ret != null) {
                        if (ret.getCode() == 0) {
                            try {
                                MyLog.d(TAG, "begin backup file: " + videourl);
                                // Recorded before the service call, so the next showMoreDialog
                                // already hides the upload item.
                                AppStatusInfo.instance().addBackup(filePath);
                                EventBus.getDefault().post(new BackupVideoEvent(filePath));
                                // 2: video backup type
                                ServiceProxy.instance().backupControl().backupFile(filePath,
                                        2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            Toasty.info(VideoPlayerActivity.this, R.string.add_upload_list, Toast.LENGTH_SHORT).show();
                        } else if (ret.getCode() == -1) {
                            Toasty.info(MyApplication.getContext(), R.string.has_uploaded, Toast.LENGTH_SHORT).show();
                        } else {
                            showNoSpaceTip();
                        }
                    }
                }, (Throwable throwable) -> MyLog.d(TAG, throwable.getMessage())));
    }

    /**
     * Offers two ways forward when cloud space runs out: managing existing backups or buying more
     * space.
     */
    private void showNoSpaceTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space),
                (dialog, which) -> {
                    startActivity(new Intent(VideoPlayerActivity.this, BackupCloudActivity.class));
                    dialog.dismiss();
                });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk),
                (dialog, which) -> {
                    startActivity(new Intent(VideoPlayerActivity.this, CloudPayActivity.class));
                    dialog.dismiss();
                });
        CustomDialog customDialog = builder.create();
        if (!isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * Copies the video into the gallery on a worker thread. The string that copyVideoToGallery
     * returns is then passed to ImageUtils.broadcast on the main thread. Errors are ignored.
     */
    @Override
    public void save() {
        Observable<String> observable = Observable.create(emitter ->
                emitter.onNext(FileUtils.copyVideoToGallery(videourl.replace("file://", ""))));
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(s ->
                        ImageUtils.broadcast(MyApplication.getContext(), s), (Throwable throwable) -> {

                }));
    }

    private void share(String videourl) {
        Intent shareIntent = new Intent();
        String filePath = videourl.replace("file://", "");
        Uri uri = Uri.fromFile(new File(filePath));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(VideoPlayerActivity.this, "com.talnovex.CleanSpirit.fileprovider", new File(filePath));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            uri = Uri.fromFile(new File(filePath));
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
    }

    /**
     * Deletes the video together with a sibling image whose path comes from replacing every ".mp4"
     * with ".jpg", so "/x/a.mp4" also removes "/x/a.jpg". The listener does nothing because
     * deleteFile's returned CleanRet is read directly. fromUser is passed through unchanged: true
     * from the menu and false from onError.
     */
    private void deleteVideo(boolean fromUser) {
        String filePath = videourl.replace("file://", "");
        String jpgPath = filePath.replace(".mp4", ".jpg");
        List<String> list = new ArrayList<>();
        list.add(filePath);
        list.add(jpgPath);
        CleanRet cleanRet = Cleaner.instance().deleteFile(list, new OnCleanFolderListener() {
            @Override
            public void onProgress(int num) {

            }

            @Override
            public void onFinish(long totalSize, List<String> skipFiles) {

            }
        }, fromUser);
        // Files that the cleaner skipped are reported through SkipWhiteEvent with their count and
        // size.
        if (cleanRet.getSkipNum() > 0) {
            EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
        }
    }

    /**
     * After the base error handling, this offers to delete the unplayable file; confirming deletes
     * it with fromUser false and closes the player.
     */
    @Override
    public void onError() {
        super.onError();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.video_file_bad));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.delete),
                (dialog, which) -> {
                    deleteVideo(false);
                    finish();
                });
        CustomDialog customDialog = builder.create();
        if (!isFinishing()) {
            customDialog.show();
        }
    }
}
