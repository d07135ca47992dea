/*
 * Full-screen pager for cloud-backed images, with share, delete and restore actions for the
 * current page. The grid screen hands over four parallel lists through setSource before starting
 * this activity: display sources, local paths, cloud object keys and decryption keys. Index i in
 * each list describes the same image, so every insert and removal must touch all four lists.
 * EventBus links the two screens. Paging near the end posts a request for more items, and newly
 * loaded items arrive back as AddCloudFileEvent. Deletes and restores post events so the grid can
 * update its own list.
 */
package com.talnovex.clean.module.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.config.QServiceCfg;
import com.talnovex.clean.module.cloud.adapter.CloudFullScreenImageAdapter;
import com.talnovex.clean.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.clean.module.cloud.bean.DeleteCloudImageEvent;
import com.talnovex.clean.module.cloud.bean.RecoverImageEvent;
import com.talnovex.clean.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.update.model.DownloadProgressEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResetFileUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.AutoNotifyViewPager;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudFullScreenImageActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "FullScreenImageActivity";

    private AutoNotifyViewPager mViewPager;
    private CloudFullScreenImageAdapter mFullScreenImageGalleryAdapter;

    /**
     * Static so that setSource can fill these lists before the activity exists. They are the
     * caller's own list objects, so removals and additions here also change the lists the caller
     * built.
     */
    private static List<String> images;
    private static List<String> localPath;
    private static List<String> cloudPath;
    private static List<Integer> keys;
    /**
     * Index of the page now shown. Share, delete and restore all read from this index.
     */
    private int mCurrentPosition;
    private int mStartPosition;
    private TextView positionText;

    /**
     * Holds the delete and restore subscriptions, so both requests are tracked as one group.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable( );

    /**
     * Keeps the counter text and mCurrentPosition in step with the visible page, and asks for more
     * data before the user reaches the end.
     */
    private final AutoNotifyViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new AutoNotifyViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position);
                mCurrentPosition = position;
                positionText.setText(String.format(Locale.CHINA, "%d/%d", mCurrentPosition + 1, images.size()));
                // Pre-fetch trigger. With 120 images, any position from 101 upward posts a
                // RequestMoreCloudEvent. Each page change inside that range posts again.
                if(position > images.size() - 20) {
                    EventBus.getDefault().post(new RequestMoreCloudEvent());
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Registers for events before setUpViewPager, so AddCloudFileEvent and DownloadProgressEvent
     * are handled from the first page shown onward. It reads the starting index from the
     * "position" extra, which defaults to 0 when absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_gallery_full_screen);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mStartPosition = bundle.getInt("position");
            }
        }

        bindViews();
        setUpViewPager();
    }

    /**
     * Must be called before the activity starts, because bindViews and setUpViewPager dereference
     * images straight away. All four lists must be the same length and indexed alike.
     */
    public static void setSource(List<String> paths, List<String> localPaths, List<String> cloudPaths, List<Integer> encryptKeys) {
        images = paths;
        localPath = localPaths;
        cloudPath = cloudPaths;
        keys = encryptKeys;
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
        // Unregisters from EventBus so this destroyed activity no longer receives posted events.
        EventBus.getDefault().unregister(this);
        removeListeners();
    }

    /**
     * Time of the last accepted delete, used by delete to ignore repeated taps.
     */
    private long deleteTime = 0;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                shareSingleImage();
                break;
            case R.id.delete:
                // Deletion only runs after the user confirms in the dialog. The dialog is
                // dismissed after delete() has been started.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                builder.setTitle(R.string.tip);
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    delete();
                    dialog.dismiss();
                }).setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                        dialog.dismiss()).create().show();
                break;
            case R.id.backup:
                // If the current image's display source already exists as a local file, a toast is
                // shown and the method returns without calling resetImage.
                if(mViewPager != null) {
                    int index = mViewPager.getCurrentItem();
                    String url = images.get(index);
                        File file = new File(url);
                        if (file.exists()){
                            Toasty.warning(this, getString(R.string.restore_success)).show();
                            return;
                        }
                }
                resetImage();
                break;
        }
    }

    /**
     * Debounce. A tap is accepted only when more than 1500 ms have passed since the last accepted
     * one. For example, a second tap 1000 ms later shows an error toast and sends no request.
     */
    @Override
    public void delete() {
        if(System.currentTimeMillis() - deleteTime > 1500) {
            deleteImage();
            deleteTime = System.currentTimeMillis();
        } else {
            Toasty.error(this, getString(R.string.back_to_up_page), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the current image's local file through a chooser. If the file is missing, it shows a
     * toast and starts nothing.
     */
    public void shareSingleImage() {
        File file = new File(this.localPath.get(this.mCurrentPosition));
        if(!file.exists()){
            Toasty.info(MyApplication.getContext(), getString(R.string.share_fail_tip), Toast.LENGTH_SHORT).show();
        } else {
            String filePath = this.localPath.get(this.mCurrentPosition).replace("file://", "");

            Intent intent = new Intent();
            Uri uri = null;
            File temp = new File(filePath);
            uri = Uri.fromFile(temp);
            try {
                // From API 24 onward it shares a FileProvider content URI and grants read
                // permission. Below that, it keeps the file URI set just above.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(filePath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If FileProvider rejects the path, for example because it lies outside the
                // configured roots, sharing falls back to a raw file URI.
                uri = Uri.fromFile(temp);
            }

            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");


            startActivity(Intent.createChooser(intent, this.getString(R.string.share_to)));
        }
    }

    /**
     * Wires the three action buttons to onClick and labels the tag text with the restore string.
     */
    private void bindViews() {
        positionText = (TextView) findViewById(R.id.position);
        mViewPager = (AutoNotifyViewPager) findViewById(R.id.vp);
        TextView tagText = (TextView) findViewById(R.id.tag_text);
        tagText.setText(this.getString(R.string.restore));

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);

        // Fills the counter before any page is selected. At this point mCurrentPosition is still
        // 0, so it reads "1/N".
        positionText.setText(String.format(Locale.CHINA, "%d/%d", mCurrentPosition + 1, images.size()));
    }

    private void setUpViewPager() {
        // The adapter receives the same images and keys list objects. Later changes to these lists
        // only appear after notifyDataSetChanged.
        mFullScreenImageGalleryAdapter = new CloudFullScreenImageAdapter(this, images, keys);
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);
        // The page listener is attached before the jump to mStartPosition.
        mViewPager.setCurrentItem(mStartPosition);
    }

    private void removeListeners() {
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
    }

    /**
     * Asks the server to delete the current image. Only when the server answers code 0 does it
     * remove the cloud object and drop the entry from all four lists.
     */
    private void deleteImage() {
        SqLiteProxy proxy = SqLiteProxy.instance();
        // The user id sent to the server is read from the open_id row of the local settings
        // database.
        String openId = proxy.queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        // The index is captured now because mCurrentPosition can change while the request is in
        // flight. The callback must act on the page that was confirmed.
        final int position = mCurrentPosition;
        params.put("localPath", localPath.get(position));
        Observable<BaseRet> observable = RsaNetworkUtils.<BaseRet>rsaPost("https://www.cleaner-server.example/cleaner-app/cloud/delete", JSON.toJSONString(params), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
                    if (ret.getCode() == 0) {
                        EventBus.getDefault().post(new DeleteCloudImageEvent(localPath.get(position)));
                        // The bounds check keeps the four removals from throwing when the lists
                        // have shrunk below the captured index.
                        if (cloudPath.size() > position) {
                            deleteCloud( cloudPath.get(position));
                            images.remove(position);
                            localPath.remove(position);
                            cloudPath.remove(position);
                            keys.remove(position);
                        }
                        // After a removal, the pager is redrawn at a valid index. When the last
                        // image is gone, the activity closes instead.
                        if(images.size() != 0) {
                            refreshPageView();
                        } else {
                            finish();
                        }
                    } else {
                        Toasty.error(MyApplication.getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {

                }));
    }

    /**
     * Removes one object from the "backup-cloud" bucket on a pool thread. Client and service
     * failures are only logged, so nothing is reported back to the screen.
     */
    private void deleteCloud(String key) {
        ThreadPoolUtils.getThread().execute(() -> {
            //创建删除对象请求
            DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest("backup-cloud", key);
            deleteObjectRequest.setSign(10,null,null);
            //调用删除方法
            try {
                QServiceCfg.instance(MyApplication.getContext()).cosXmlService.deleteObject(deleteObjectRequest);
                MyLog.d("TEST", "success ");
            } catch (CosXmlClientException e) {
                MyLog.d("TEST", "CosXmlClientException =" + e.toString());
            } catch (CosXmlServiceException e) {
                MyLog.d("TEST", "CosXmlServiceException =" + e.toString());
            }
        });
    }

    /**
     * Re-binds the pager after the lists have shrunk and keeps the current index in range.
     */
    private void refreshPageView() {
        if (images.size() == 0) {
            finish();
        }
        // This handles deleting the last page. For example, with 5 images at index 4, the list
        // shrinks to 4, and since 3 < 4, the index becomes 3.
        if (images.size() - 1 < mCurrentPosition) {
            mCurrentPosition--;
        }
        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from the shortened lists,
        // rather than reusing pages already created.
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    /**
     * Downloads the current image back to its local path when that file is missing. Progress
     * reaches the loading dialog through DownloadProgressEvent.
     */
    private void resetImage() {
        File file = new File(localPath.get(mCurrentPosition));
        if(file.exists()){
            Toasty.info(MyApplication.getContext(), getString(R.string.has_exist), Toast.LENGTH_SHORT).show();
        } else {
            beginLoading(getString(R.string.restoring), 100);
            // The index is captured before the background work starts, so it matches the page that
            // was visible when the user tapped.
            final int position = mCurrentPosition;
            Observable<String> observable = Observable.create(e -> {
                // Builds a readable download URL from the object key and that image's decryption
                // key.
                String url = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/" + cloudPath.get(position), keys.get(position));
                // A failed download ends the stream with an IOException. The error branch then
                // closes the loading dialog, and no RecoverImageEvent is posted.
                if (!ResetFileUtils.download(url, localPath.get(position), true)) {
                    e.onError(new IOException("restore failed: " + url));
                    return;
                }
                // On success, the stream emits the local path it wrote to. That path is what the
                // subscriber announces.
                e.onNext(localPath.get(position));
            });
            compositeDisposable.add(
                    observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileName -> {
                                        if (fileName != null) {
                                            loadingOver(getString(R.string.restore_success));
                                    EventBus.getDefault().post(new RecoverImageEvent(fileName));
                                            // Only paths containing "DCIM" are passed to
                                            // ImageUtils.broadcast after a restore.
                                            if(fileName.contains("DCIM")) {
                                                ImageUtils.broadcast(MyApplication.getContext(), fileName);
                                            }
                                        }
                                    },
                                    throwable -> {
                                        // Failures are logged and the loading dialog is closed,
                                        // without a toast.
                                        MyLog.d(TAG, MyLog.getStackTrace(throwable));
                                        closeProgressLoading();
                                    }));
        }
    }

    /**
     * Updates the restoring dialog with the download progress, on a scale out of 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        loadingNum(getString(R.string.restoring), event.getProgress(), 100);
    }

    /**
     * Appends newly loaded items to the four lists in the same order the grid screen uses. Each id
     * has the form id|localPath|cloudPath|thumbnail|encryptKey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddCloudFileEvent event) {
        for(GridBean bean: event.getGridBeanList()) {
            try {
                String[] tmp = bean.getId().split("\\|");
                // The existing local file is preferred as the display source. Otherwise the cloud
                // object key is used.
                if(new File(tmp[1]).exists()) {
                    images.add(tmp[1]);
                } else {
                    images.add(tmp[2]);
                }
                localPath.add(tmp[1]);
                cloudPath.add(tmp[2]);
                keys.add(Integer.valueOf(tmp[4]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * The toolbar home button closes the activity. The event is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overrides the base class hook so back presses go to the standard activity back handling.
     */
    @Override
    public void onBackPress() {
        super.onBackPressed();
    }
}
