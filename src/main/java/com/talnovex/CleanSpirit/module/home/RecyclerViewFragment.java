/*
 * Builds and updates the home screen list of cards: a header, a one-key clean card, a cloud backup
 * card, image, video and document cache counts, a file browser entry and a recycle bin count. The
 * cards live in the shared items list that HomeRecyclerViewAdapter renders. Every change edits
 * that list and then sends the matching adapter notify call, often with an ItemUI payload so only
 * part of a card redraws. FragmentPresenter and CleanPresenter report back through the
 * FragmentView and CleanView methods, while EventBus events on the main thread bring scan, backup,
 * download and payment progress. The clean card moves through numeric states set by the clean
 * callbacks, and its button text decides which clean path a tap starts.
 */
package com.talnovex.CleanSpirit.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.app.bean.UpgradeBean;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.cache.bean.ScanStatus;
import com.talnovex.CleanSpirit.module.backup.bean.BackupProgressEvent;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.home.adapter.HomeRecyclerViewAdapter;
import com.talnovex.CleanSpirit.module.home.bean.AutoUploadBean;
import com.talnovex.CleanSpirit.module.home.bean.BaseItem;
import com.talnovex.CleanSpirit.module.home.bean.CleanItem;
import com.talnovex.CleanSpirit.module.home.bean.ContentType;
import com.talnovex.CleanSpirit.module.home.bean.FeatureItem;
import com.talnovex.CleanSpirit.module.home.bean.ItemUI;
import com.talnovex.CleanSpirit.module.home.bean.TitleItem;
import com.talnovex.CleanSpirit.module.home.event.CleanFinishEvent;
import com.talnovex.CleanSpirit.module.home.event.RemoveFeatureEvent;
import com.talnovex.CleanSpirit.module.home.event.RemoveTitleEvent;
import com.talnovex.CleanSpirit.module.home.presenter.CleanPresenter;
import com.talnovex.CleanSpirit.module.home.presenter.FragmentPresenter;
import com.talnovex.CleanSpirit.module.home.view.CleanView;
import com.talnovex.CleanSpirit.module.home.view.FragmentView;
import com.talnovex.CleanSpirit.module.home.view.OnItemClickListener;
import com.talnovex.CleanSpirit.module.image.ImageGroupActivity;
import com.talnovex.CleanSpirit.module.nettyclient.NettyClient;
import com.talnovex.CleanSpirit.module.other.OtherActivity;
import com.talnovex.CleanSpirit.module.recycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.scan.bean.ScanRootFinishEvent;
import com.talnovex.CleanSpirit.module.scan.bean.ScanSimplyProgressEvent;
import com.talnovex.CleanSpirit.module.service.bean.BackupLastEvent;
import com.talnovex.CleanSpirit.module.service.bean.BackupOverEvent;
import com.talnovex.CleanSpirit.module.update.DownloadService;
import com.talnovex.CleanSpirit.module.update.DownloadTask;
import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;
import com.talnovex.CleanSpirit.module.video.VideoGroupActivity;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomProgressDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.CleanSpirit.widget.Dialog.UploadTipDialog;
import com.talnovex.CleanSpirit.widget.WrapContentLinearLayoutManager;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecyclerViewFragment extends Fragment implements OnItemClickListener, FragmentView, CleanView {
    /**
     * Upper bound on how many leading list entries containType, getItem and getPos look at, so
     * entries at index 11 or later are never matched.
     */
    private static final int MAX_ITEM_COUNT = 11;
    private final String TAG = RecyclerViewFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter in onViewCreated; the adapter reads this same list, so
     * every add or remove here must be followed by a notify call at the same index.
     */
    private final List<BaseItem> items = new ArrayList<>();
    private HomeRecyclerViewAdapter adapter;
    private IWXAPI msgApi;
    private CustomProgressDialog customProgressDialog;
    private CustomProgressDialog.Builder progressBuilder;
    /**
     * Starts true and is only ever set to false, after a non-VIP clean or a finished clean
     * following a custom scan, so once false it stays false for this fragment; read through
     * isBackToHome.
     */
    private boolean backToHome = true;

    private final CleanPresenter cleanPresenter = new CleanPresenter(this);
    /**
     * Created once in init and kept when the view is created again, so the scan start and card
     * restore in init run only the first time; onResume and updateCache check it for null.
     */
    private FragmentPresenter fragmentPresenter;
    /**
     * Bytes found by the last scan; set by onScanFinish and onCustomFinish, zeroed when a custom
     * clean starts, and shown in the freed-space toast and the finish title of cleanFinish.
     */
    private long totalSize = 0;

    public static RecyclerViewFragment newInstance() {
        return new RecyclerViewFragment();
    }

    /**
     * Writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The guard matters because EventBus throws if the same subscriber registers twice, which
        // would happen when this fragment instance creates its view again; onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The IWXAPI handle is made for each created view and registered with the app id; the
        // login requests and the payment request in onOrder all go through it.
        msgApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the preference first_into_main is still true, the flag is only cleared, since init
        // has just started the work; on later resumes the trash and cache counts are refreshed,
        // for example after coming back from another screen.
        if (getContext() != null) {
            Boolean firstIn = (Boolean) SPUtils.get(getContext(), "first_into_main", true);
            if (fragmentPresenter == null || firstIn) {
                SPUtils.put(getContext(), "first_into_main", false);
            } else {
                fragmentPresenter.updateTrash();
                fragmentPresenter.updateCacheNum();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // fragmentPresenter is set in init, which onViewCreated runs, so it is non-null here once
        // a view has been created.
        fragmentPresenter.onDestroy();
        cleanPresenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilds the ten starting cards in fixed order: TITLE1 at 0, CLEAN at 1, BACKUP at 2,
        // TITLE2 at 3, IMAGE, VIDEO and DOC at 4 to 6, TITLE3 at 7, FILE_BROWSE at 8 and
        // RECYCLE_BIN at 9. Later inserts place cards relative to these neighbours, and getPos
        // uses index 0 as its not-found value.
        items.clear();
        items.add(new TitleItem(ContentType.TITLE1, getString(R.string.free_space)));
        items.add(new CleanItem(R.mipmap.ic_app_cache, getString(R.string.checkup), getString(R.string.one_key_clean)));
        FeatureItem featureItem = new FeatureItem(ContentType.BACKUP, R.drawable.ic_collect, getString(R.string.bacup_cloud), getString(R.string.cloud_tip));
        featureItem.setShow(true);
        items.add(featureItem);

        items.add(new TitleItem(ContentType.TITLE2, getString(R.string.discover_phone)));
        items.add(new FeatureItem(ContentType.IMAGE, R.mipmap.ic_image_cache, getString(R.string.image_cache), "0"));
        items.add(new FeatureItem(ContentType.VIDEO, R.mipmap.ic_video_cache, getString(R.string.video_cache), "0"));
        items.add(new FeatureItem(ContentType.DOC, R.mipmap.ic_doc_cache, getString(R.string.cache_other), "0"));
        items.add(new TitleItem(ContentType.TITLE3, getString(R.string.other)));
        items.add(new FeatureItem(ContentType.FILE_BROWSE, R.mipmap.ic_file_browse, getString(R.string.file_browsing), getString(R.string.file_browse_tip)));
        items.add(new FeatureItem(ContentType.RECYCLE_BIN, R.mipmap.ic_trash, getString(R.string.recycle), "0"));

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // The adapter gets the items list itself; clicks come back through onClick with the
        // adapter position.
        adapter = new HomeRecyclerViewAdapter(getContext(), items);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        // init runs only after the adapter is set, because its branches call notifyItemChanged.
        init();
    }

    private void init() {
        if (fragmentPresenter == null) {
            fragmentPresenter = new FragmentPresenter(this);

            // Three starting paths: if the quick scan has not finished, start it and let the
            // ScanRootFinishEvent handler carry on; if it finished and the last clean is recent,
            // show the just-cleaned card in state 3; otherwise show the checkup title and start
            // the clean scan.
            if (!AppStatusInfo.instance().scanFinish()) {
                fragmentPresenter.startScan();
                MyLog.d(TAG, "mPresenter.startScan");
            } else {
                // The time since the stored LAST_CLEAN_ITME value is compared in milliseconds
                // against oneHour, which is 100 * 1000 = 100000. With the default of 0, the
                // difference is the whole current time, so the else branch runs.
                long oneHour = 100 * 1000;
                long lastTime = (long) SPUtils.get(Objects.requireNonNull(getContext()), "LAST_CLEAN_ITME", 0L);
                long curTime = System.currentTimeMillis();
                if ((curTime - lastTime) < oneHour) {
                    // userType above 0 counts as VIP here: VIP users get the custom_clean button
                    // and others the vip_custom_clean button, and onClean later branches on that
                    // text.
                    int vipLevel = (int) SPUtils.get(getContext(), "userType", 0);
                    CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
                    cleanItem.setTitle(getString(R.string.just_clean));
                    if (vipLevel > 0) {
                        cleanItem.setButtonText(getString(R.string.custom_clean));
                    } else {
                        cleanItem.setButtonText(getString(R.string.vip_custom_clean));
                    }

                    cleanItem.setState(3);
                    adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                } else {
                    ((CleanItem) getItem(ContentType.CLEAN)).setTitle(getString(R.string.checkup));
                    adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                    // Without storage permission no scan starts, and onScanSize(0) shows a zero
                    // size in the title.
                    if (AppStatusInfo.instance().isStoragePermission()) {
                        updateCache();
                        cleanPresenter.scan();
                    } else {
                        onScanSize(0);
                    }
                }
                MyLog.d(TAG, "mPresenter.scanImageOver()");
            }
        }
        // Runs on every init, also when the presenter already existed; a missing user_id is passed
        // as -1.
        int user_id = (int) SPUtils.get(MyApplication.getContext(), "user_id", -1);
        fragmentPresenter.checkUpgrade(user_id);
    }

    @Override
    public void onClick(int position, View view) {
        // The adapter position is used directly as the index into items.
        onOpenFeature(position);
    }

    /**
     * Linear search of the first MAX_ITEM_COUNT entries; an empty list gives false.
     */
    private boolean containType(ContentType type) {
        boolean find = false;
        if (items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < MAX_ITEM_COUNT && i < items.size(); i++) {
            if (items.get(i).getContentType().equals(type)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Returns the first entry of the given type; when none matches it returns whatever sits at
     * index 1, so callers that may meet a missing type check containType first.
     */
    private BaseItem getItem(ContentType type) {
        for (int i = 0; i < MAX_ITEM_COUNT && i < items.size(); i++) {
            if (items.get(i).getContentType().equals(type)) {
                return items.get(i);
            }
        }
        return items.get(1);
    }

    /**
     * Returns 0 when the type is absent; index 0 holds the TITLE1 header, so onAddUploadTip reads
     * 0 as not present.
     */
    private int getPos(ContentType type) {
        for (int i = 0; i < MAX_ITEM_COUNT && i < items.size(); i++) {
            if (items.get(i).getContentType().equals(type)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Positions past the end of the list are ignored; header and clean card types fall to default
     * and open nothing.
     */
    private void onOpenFeature(int position) {
        if (position >= items.size()) {
            return;
        }
        Intent intent = new Intent();
        ContentType type = items.get(position).getContentType();
        switch (type) {
            case IMAGE:
                intent.setClass(Objects.requireNonNull(getContext()), ImageGroupActivity.class);
                startActivity(intent);
                break;
            case VIDEO:
                intent.setClass(Objects.requireNonNull(getContext()), VideoGroupActivity.class);
                startActivity(intent);
                break;
            case DOC:
                intent.setClass(Objects.requireNonNull(getContext()), OtherActivity.class);
                startActivity(intent);
                break;
            case BACKUP:
                openBackupCloud();
                break;
            case FILE_BROWSE:
                startActivity(new Intent(getContext(), FileBrowseActivity.class));
                break;
            case RECYCLE_BIN:
                startActivity(new Intent(getContext(), RecycleActivity.class));
                break;
            case UPLOAD_TIP:
                UploadTipDialog.Builder builder = new UploadTipDialog.Builder(getContext());
                builder.setTitle(getString(R.string.image_upload_tip));
                // The move button first stores upload_setting as open. It then starts the upload
                // if the user is already logged in, or asks WeChat for login and uploads only when
                // the loading dialog reports success.
                builder.setPositiveButton(getString(R.string.move_to_cloud), (dialog, which) -> {
                    dialog.dismiss();
                    // saveSql gets an insert and an update statement with one parameter array;
                    // both take the value first and the key second, so the same array fits either
                    // statement.
                    SqLiteProxy.instance().saveSql("app_setting.db"
                            , "insert into app_setting(value, key) values(?, ?)"
                            , "update app_setting set value=? where key = ?"
                            , new Object[]{"open", "upload_setting"});
                    if (UserUtils.isLogin()) {
                        fragmentPresenter.upload();
                    } else if (msgApi.isWXAppInstalled()) {
                        // The snsapi_userinfo scope and login state make this a WeChat login
                        // request; the LoadingDialog callback then reports whether binding worked.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "login";
                        msgApi.sendReq(req);
                        LoadingDialog.Builder builder3 = new LoadingDialog.Builder(getContext(), ok -> {
                            if (ok) {
                                fragmentPresenter.upload();
                            } else {
                                Toasty.error(Objects.requireNonNull(getContext()), getString(R.string.bind_fail), Toasty.LENGTH_SHORT).show();
                            }
                        });
                        builder3.setTitle(R.string.loading);
                        builder3.create().show();
                    } else {
                        Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toasty.LENGTH_SHORT).show();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users go straight to BackupCloudActivity; others see a prompt whose button runs
     * login with source "cloud".
     */
    private void openBackupCloud() {
        if (!UserUtils.isLogin()) {

            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setMessage(R.string.cloud_login_tip);
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.bund), (dialog, which) -> {
                dialog.dismiss();
                login("cloud");
            });
            builder.create().show();
        } else {
            startActivity(new Intent(getContext(), BackupCloudActivity.class));
        }
    }

    /**
     * Shared WeChat login. Source "cloud" opens the cloud backup screen on success. Any other
     * source continues the clean flow: customClean for VIP users, or cleanPresenter.getOrder,
     * whose order arrives in onOrder.
     */
    private void login(String source) {
        if (msgApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            msgApi.sendReq(req);
            LoadingDialog.Builder builder = new LoadingDialog.Builder(getContext(), ok -> {
                if (ok) {
                    // 进入云盘
                    if ("cloud".equals(source)) {
                        startActivity(new Intent(getContext(), BackupCloudActivity.class));
                    } else {
                        int vipLevel = (int) SPUtils.get(getContext(), "userType", 0);
                        // 个人清理
                        if (vipLevel > 0) {
                            customClean();
                        } else {
                            // vip清理
                            cleanPresenter.getOrder();
                        }
                    }
                } else {
                    Toasty.error(Objects.requireNonNull(getContext()), getString(R.string.bind_fail), Toasty.LENGTH_SHORT).show();
                }
            });
            builder.setTitle(R.string.loading);
            builder.create().show();
        } else {
            Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toasty.LENGTH_SHORT).show();
        }
    }

    // 快速扫描结束后开始清理扫描
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanRootFinishEvent event) {
        // Continues the first path of init once the quick scan ends: it refreshes the cache cards
        // and then starts the clean scan, or shows a zero size without storage permission.
        MyLog.d(TAG, "onEvent ScanSimplyFinishEvent ");
        updateCache();
        if (AppStatusInfo.instance().isStoragePermission()) {
            cleanPresenter.scan();
        } else {
            onScanSize(0);
        }
    }

    // 初始化缓存
    private void updateCache() {
        // Asks the presenter to refresh the trash and cache counts only when it exists.
        if (fragmentPresenter != null) {
            fragmentPresenter.updateTrash();
            fragmentPresenter.updateCacheNum();
        }
        // The file browser card is set visible and redrawn only if it is still within the searched
        // range.
        if (containType(ContentType.FILE_BROWSE)) {
            ((FeatureItem) getItem(ContentType.FILE_BROWSE)).setShow(true);
            MyLog.d(TAG, "notifyItemChanged(getPos(ContentType.FILE_BROWSE)");
            adapter.notifyItemChanged(getPos(ContentType.FILE_BROWSE), ItemUI.TITLE2);
        } else {
            MyLog.d(TAG, "no contain type file browse");
        }
    }

    /**
     * Shakes the clean card for one second; findViewByPosition gives null when that row is not
     * laid out, and then nothing animates.
     */
    private void shakeFirstFeature() {
        View first = Objects.requireNonNull(mRecyclerView.getLayoutManager()).findViewByPosition(getPos(ContentType.CLEAN));
        if (first != null) {
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(first);
        }
    }

    // 快速扫描进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanSimplyProgressEvent event) {
        // Quick-scan progress fills the bar at half the reported value, so a report of 80 shows as
        // 40.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        ((CleanItem) getItem(ContentType.CLEAN)).setProgress(event.getProgress() / 2);
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.PROGRESS);
    }

    // 更新剩余上传文件数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupLastEvent event) {
        // Only positive counts replace the backup subtitle; a count of 0 leaves the current text,
        // and BackupOverEvent later restores the cloud_tip text.
        if (event.getNum() > 0) {
            ((FeatureItem) getItem(ContentType.BACKUP)).setTitle2("还有" + event.getNum() + "文件等待上传");
            adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
        }
    }

    // 备份监控结束
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupOverEvent event) {
        ((FeatureItem) getItem(ContentType.BACKUP)).setTitle2(getString(R.string.cloud_tip));
        adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
        Toasty.success(MyApplication.getContext(), "文件上传完成!", Toasty.LENGTH_SHORT).show();
    }

    // 更新上传进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupProgressEvent event) {
        // Names longer than 20 characters are shortened. A 30-character name becomes "..." plus
        // its last 18 characters, 21 in all, and then "(42%)" is appended for a per of 42.
        String name = event.getName();
        if (name.length() > 20) {
            name = "..." + name.substring(name.length() - 18);
        }
        name = String.format(Locale.CHINA, "%s(%d%%)", name, event.getPer());
        ((FeatureItem) getItem(ContentType.BACKUP)).setTitle2(name);
        adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
    }

    // 更新扫描进度
    @Override
    public void updateScanProgress(String per) {
        // Only the exact string "100%" counts as done; any other value resets the title to
        // checkup.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        CleanItem item = (CleanItem) getItem(ContentType.CLEAN);
        if (!"100%".equals(per)) {
            item.setTitle(getString(R.string.checkup));
        } else {
            item.setTitle(getString(R.string.wait_for_clean));
            // At 100%, the cache cards are refreshed only if the quick scan is not yet reported
            // finished, and then the scan status is set to SCAN_FINISH.
            if (!AppStatusInfo.instance().simplyScanFinish()) {
                updateCache();
            }
            AppStatusInfo.instance().setScanStatus(ScanStatus.SCAN_FINISH);
        }
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE2);
    }

    // 图片缓存
    @Override
    public void updateImageCache(long sum) {
        // A positive sum makes sure the TITLE2 header exists and updates or inserts the image card
        // right after it. A zero sum removes the card, and also the header when no video or
        // document card is left.
        if (sum > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            updateFeature(sum, ContentType.IMAGE, getPos(ContentType.TITLE2) + 1, R.mipmap.ic_image_cache, R.string.image_cache);
        } else {
            removeFeature(ContentType.IMAGE);
            if (!containType(ContentType.VIDEO) && !containType(ContentType.DOC)) {
                removeTitle();
            }
        }
    }

    // 视频缓存
    @Override
    public void updateVideoCache(long sum) {
        if (sum > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            // The video card goes after the image card if there is one, else right after TITLE2;
            // with TITLE2 at 3 and IMAGE at 4, a new video card lands at 5.
            int pos = getPos(ContentType.TITLE2) + 1;
            if (containType(ContentType.IMAGE)) {
                pos = getPos(ContentType.IMAGE) + 1;
            }
            updateFeature(sum, ContentType.VIDEO, pos, R.mipmap.ic_video_cache, R.string.video_cache);
        } else {
            removeFeature(ContentType.VIDEO);
            if (!containType(ContentType.IMAGE) && !containType(ContentType.DOC)) {
                removeTitle();
            }
        }
    }

    // 文档缓存
    @Override
    public void updateOtherCache(long sum) {
        if (sum > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            // The document card is inserted at one less than TITLE3's current index.
            updateFeature(sum, ContentType.DOC, getPos(ContentType.TITLE3) - 1, R.mipmap.ic_doc_cache, R.string.cache_other);
        } else {
            removeFeature(ContentType.DOC);
            if (!containType(ContentType.IMAGE) && !containType(ContentType.VIDEO)) {
                removeTitle();
            }
        }
    }

    // 添加Title
    private void addTitle2() {
        // The header is placed right after the backup card.
        BaseItem item = new TitleItem(ContentType.TITLE2, getString(R.string.discover_phone));
        int pos = getPos(ContentType.BACKUP) + 1;
        items.add(pos, item);
        adapter.notifyItemInserted(pos);
        // Range-changed covers the inserted row and every row after it, since all of their
        // positions moved up by one.
        adapter.notifyItemRangeChanged(pos, (items.size() - pos));
    }

    // 缓存信息
    private void updateFeature(long sum, ContentType type, int pos, int res, int title) {
        if (containType(type)) {
            FeatureItem item = (FeatureItem) getItem(type);
            item.setShow(true);
            item.setTitle2(String.valueOf(sum));
            adapter.notifyItemChanged(getPos(type), ItemUI.TITLE2);
        } else {
            FeatureItem item = new FeatureItem(type, res, getString(title), String.valueOf(sum));
            item.setShow(true);
            items.add(pos, item);
            adapter.notifyItemInserted(pos);
            adapter.notifyItemRangeChanged(pos, (items.size() - pos));
        }
    }

    /**
     * Does nothing when the type is absent; otherwise removes the card, notifies the adapter and
     * posts RemoveFeatureEvent for other subscribers.
     */
    private void removeFeature(ContentType type) {
        if (containType(type)) {
            int pos = getPos(type);
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, (items.size() - pos));
            EventBus.getDefault().post(new RemoveFeatureEvent());
        }
    }

    /**
     * Same steps as removeFeature for the TITLE2 header, posting RemoveTitleEvent instead.
     */
    private void removeTitle() {
        if (containType(ContentType.TITLE2)) {
            int pos = getPos(ContentType.TITLE2);
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, (items.size() - pos));
            EventBus.getDefault().post(new RemoveTitleEvent());
        }
    }

    @Override
    public void onTrashNum(long num) {
        // A positive trash count updates the recycle bin card, or creates it again just after
        // FILE_BROWSE; zero or less removes it.
        if (num > 0) {
            if (containType(ContentType.RECYCLE_BIN)) {
                FeatureItem item = (FeatureItem) getItem(ContentType.RECYCLE_BIN);
                item.setShow(true);
                item.setTitle2(String.valueOf(num));
                adapter.notifyItemChanged(getPos(ContentType.RECYCLE_BIN), ItemUI.TITLE2);
            } else {
                int pos = getPos(ContentType.FILE_BROWSE) + 1;
                FeatureItem item = new FeatureItem(ContentType.RECYCLE_BIN, R.mipmap.ic_trash, getString(R.string.recycle), String.valueOf(num));
                item.setShow(true);
                items.add(pos, item);
                adapter.notifyItemInserted(pos);
                adapter.notifyItemRangeChanged(pos, (items.size() - pos));
            }
        } else {
            removeFeature(ContentType.RECYCLE_BIN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        MyLog.d(TAG, "DownloadProgressEvent: " + event.getProgress());
        // progressBuilder is set only once a forced upgrade starts, so progress events that arrive
        // before that are dropped.
        if (progressBuilder != null) {
            progressBuilder.setCurrent(event.getProgress());
        }
    }

    @Override
    public void onUpgradeInfo(UpgradeBean upgradeBean) {
        // A null bean or null data leaves nothing to show.
        if (upgradeBean == null || upgradeBean.getData() == null) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(upgradeBean.getData().getDescription());
        builder.setTitle(getString(R.string.new_version) + upgradeBean.getData().getVersion_name());
        builder.setPositiveButton(getString(R.string.upgrade), (dialog, which) -> {
            dialog.dismiss();
            // When is_force is above 0, a non-cancelable progress dialog stays up while
            // DownloadTask fetches the apk into the Download save path, and its cancel button ends
            // the process with System.exit(0). Otherwise the URL goes to DownloadService under the
            // extra key "DownloadService" and the download runs in the background.
            if (upgradeBean.getData().getIs_force() > 0) {
                progressBuilder = new CustomProgressDialog.Builder(getContext());
                progressBuilder.setTitle(R.string.dowloading);
                progressBuilder.setPositiveButton(getString(R.string.cancel), (dialog1, which1) -> {
                    dialog1.dismiss();
                    System.exit(0);
                });
                customProgressDialog = progressBuilder.create();
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
                progressBuilder.setMax(100);
                String savePath = SdCardUtils.getSavePath(MyApplication.getContext(), "/Download");
                new DownloadTask(upgradeBean.getData().getApk_url(), savePath, null, true, 100).execute();
            } else {
                Intent intent = new Intent(getContext(), DownloadService.class);
                intent.putExtra("DownloadService", upgradeBean.getData().getApk_url());
                Objects.requireNonNull(getContext()).startService(intent);
                Toasty.success(getContext(), R.string.download_background, Toasty.LENGTH_SHORT).show();
            }
        });
        // Only non-forced upgrades get a later button; the dialog itself is not cancelable, so a
        // forced upgrade can only be left through the upgrade button.
        if (upgradeBean.getData().getIs_force() < 1) {
            builder.setNegativeButton(getString(R.string.later), (dialog, which) -> dialog.dismiss());
        }

        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    // 一键清理进度
    @Override
    public void onProgress(int i) {
        MyLog.d(TAG, "onProgress:" + i + " " + Thread.currentThread().getId());
        // Zero and negative progress values are ignored.
        if (i > 0 && containType(ContentType.CLEAN)) {
            ((CleanItem) getItem(ContentType.CLEAN)).setProgress(i);
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.PROGRESS);
        }
    }

    // 更新缓存信息
    @Override
    public void onScanSize(long size) {
        Context context = getContext();
        if (context == null || !containType(ContentType.CLEAN)) {
            return;
        }
        // The title becomes the discover label followed by the formatted size; the onScanSize(0)
        // calls in init and the scan event show a zero size this way.
        SimplifySpanBuild simplifySpan = getSimplifySpanBuild(size, context, R.string.discover);
        ((CleanItem) getItem(ContentType.CLEAN)).setTitle(simplifySpan.build());
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
    }

    // 清理扫描结束
    @Override
    public void onScanFinish(long size) {
        // totalSize is stored before the context check, so cleanFinish still has the figure even
        // when the card update is skipped.
        totalSize = size;
        Context context = getContext();
        if (context == null || !containType(ContentType.CLEAN)) {
            return;
        }
        SimplifySpanBuild simplifySpan = getSimplifySpanBuild(size, context, R.string.discover);
        ((CleanItem) getItem(ContentType.CLEAN)).setTitle(simplifySpan.build());
        ((CleanItem) getItem(ContentType.CLEAN)).setState(1);
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        MyLog.d(TAG, "onScanFinish " + AppStatusInfo.instance().simplyScanFinish());

        // After the result is shown, the card shakes and the cache cards refresh.
        shakeFirstFeature();
        updateCache();
    }

    // 单项清理
    @Override
    public void onClean() {
        // The button text chooses the path: one_key_clean runs a normal clean, vip_custom_clean
        // goes through WeChat login, and any other text, such as custom_clean, starts a custom
        // clean in state 4.
        CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
        String buttonText = cleanItem.getButtonText();
        if (getString(R.string.one_key_clean).equals(buttonText)) {
            // State 1 (after the scan) becomes 2, and state 6 (after a custom scan) becomes 5;
            // cleanFinish tells the two apart by these values and leaves the card alone in any
            // other state.
            if (cleanItem.getState() == 1) {
                cleanItem.setState(2);
            } else if (cleanItem.getState() == 6) {
                cleanItem.setState(5);
            }
            cleanItem.setTitle(getString(R.string.cleaning));
            cleanPresenter.clean();
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        } else if (getString(R.string.vip_custom_clean).equals(buttonText)) {
            if (msgApi.isWXAppInstalled()) {
                login("clean");
            } else {
                Context context = getContext();
                if (context != null) {
                    Toasty.error(context, R.string.uninstall_wechat, Toasty.LENGTH_SHORT).show();
                }
            }
        } else { // 个人云清理
            // Same steps as customClean, but without its containType check.
            cleanItem.setState(4);
            cleanItem.setTitle(getString(R.string.customing));
            totalSize = 0;
            cleanPresenter.customClean();
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        }
    }

    // 单项清理结束
    @Override
    public void onCleanFinish() {
        // A detached fragment skips both the card update and the CleanFinishEvent post.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (containType(ContentType.CLEAN)) {
            cleanFinish(context, (CleanItem) getItem(ContentType.CLEAN));
        }
        EventBus.getDefault().post(new CleanFinishEvent());
    }

    private void cleanFinish(Context context, CleanItem cleanItem) {
        // A normal clean in state 2 moves to 3 and offers custom clean: VIP users get the
        // custom_clean button, others get the price tip and the vip_custom_clean button, and
        // backToHome turns false. A toast shows totalSize as freed, and storage is checked again.
        if (cleanItem.getState() == 2) {
            cleanItem.setState(3);
            int vipLevel = (int) SPUtils.get(Objects.requireNonNull(getContext()), "userType", 0);
            if (vipLevel > 0) {
                cleanItem.setTitle(getString(R.string.custom_clean_tip));
                adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                cleanItem.setButtonText(getString(R.string.custom_clean));
            } else {
                cleanItem.setTitle(String.valueOf(cleanPresenter.getCustomPrice()) + getString(R.string.buy_vip_tip));
                adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                cleanItem.setButtonText(getString(R.string.vip_custom_clean));
                backToHome = false;
            }
            Toasty.success(getContext(), getString(R.string.free) + Formatter.formatFileSize(totalSize)).show();
            fragmentPresenter.checkStorage();
        } else if (cleanItem.getState() == 5) { // 个人云清理
            backToHome = false;
            cleanItem.setState(8);
            NettyClient.instance().shutdown();
            cleanItem.setTitle(getSimplifySpanBuild(totalSize, context, R.string.clean_finish).build());
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            new Handler().postDelayed(() -> removeFeature(ContentType.CLEAN), 2000);
        }
    }

    // 个人云清理结束
    @Override
    public void onCustomFinish(long size) {
        Context context = getContext();
        if (context == null || !containType(ContentType.CLEAN)) {
            return;
        }
        totalSize = size;
        CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
        // Three outcomes by size. A positive size gives state 6 and a one_key_clean button, so the
        // next tap cleans it (6 to 5 in onClean). Zero gives state 8, closes the NettyClient and
        // removes the card after 2000 ms. A negative size gives state 7, a connect failure title
        // and a custom_clean button that starts a custom clean again.
        if (size > 0) {
            cleanItem.setTitle(getSimplifySpanBuild(size, context, R.string.discover).build());
            cleanItem.setState(6);
            cleanItem.setButtonText(getString(R.string.one_key_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish success");
            shakeFirstFeature();
        } else if (size == 0) {
            cleanItem.setTitle(getString(R.string.no_clean));
            cleanItem.setState(8);
            cleanItem.setButtonText(getString(R.string.custom_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish fail");
            NettyClient.instance().shutdown();
            new Handler().postDelayed(() -> removeFeature(ContentType.CLEAN), 2000);
        } else {
            cleanItem.setTitle(getString(R.string.connect_server_fail));
            cleanItem.setState(7);
            cleanItem.setButtonText(getString(R.string.custom_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish fail");
            NettyClient.instance().shutdown();
        }
    }

    /**
     * Builds a two-part title: the label text from res in the md_black_1000_75 color, then the
     * formatted size in bold red, both at text size 16.
     */
    private SimplifySpanBuild getSimplifySpanBuild(long size, Context context, int res) {
        SimplifySpanBuild simplifySpan = new SimplifySpanBuild();
        simplifySpan.append(new SpecialTextUnit(context.getString(res)).setTextColor(ContextCompat.getColor(context, R.color.md_black_1000_75)).setTextSize(16));
        simplifySpan.append(new SpecialTextUnit(Formatter.formatFileSize(size)).setTextColor(0xFFFF0000).useTextBold().setTextSize(16));
        return simplifySpan;
    }

    @Override
    public void onOrder(OrderBean orderBean) {
        // The PayReq fields and the sorted parameter map carry the same values; the signature is
        // computed over the map, whose TreeMap keeps the keys in ascending order for the sign
        // routine.
        PayReq request = new PayReq();
        request.appId = orderBean.getData().getAppid();
        request.partnerId = "YOUR_MCH_ID";
        request.prepayId = orderBean.getData().getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = orderBean.getData().getNonce_str();
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        SortedMap<String, Object> parameters = new TreeMap<>();
        parameters.put("appid", orderBean.getData().getAppid());
        parameters.put("partnerid", "YOUR_MCH_ID");
        parameters.put("prepayid", orderBean.getData().getPrepay_id());
        parameters.put("package", "Sign=WXPay");
        parameters.put("noncestr", orderBean.getData().getNonce_str());
        parameters.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));

        request.sign = PayCommonUtil.createSign("UTF-8", parameters);
        // paySource tags this payment, so the PayResultEvent handler starts a custom clean only
        // for results of this purchase.
        WXPayEntryActivity.paySource = getString(R.string.custom_clean);
        msgApi.sendReq(request);
    }

    @Override
    public void onAddUploadTip(long size) {
        // getPos returning 0 means there is no upload tip card yet, so a new one goes right after
        // the backup card; otherwise only its subtitle is updated.
        if (getPos(ContentType.UPLOAD_TIP) == 0) {
            FeatureItem featureItem = new FeatureItem(ContentType.UPLOAD_TIP, R.mipmap.ic_upload_tip,
                    "相册占用空间过大，空间不足!",
                    "相册可优化" + Formatter.formatFileSize(size));
            featureItem.setShow(true);
            int pos = getPos(ContentType.BACKUP) + 1;
            items.add(pos, featureItem);
            adapter.notifyItemInserted(pos);
            adapter.notifyItemRangeChanged(pos, (items.size() - pos));
        } else {
            FeatureItem item = (FeatureItem) getItem(ContentType.UPLOAD_TIP);
            item.setShow(true);
            item.setTitle2("相册可优化" + Formatter.formatFileSize(size));
            adapter.notifyItemChanged(getPos(ContentType.UPLOAD_TIP), ItemUI.TITLE2);
        }
    }

    @Override
    public void onUpload(AutoUploadBean autoUploadBean) {
        // With enough cloud space, the upload tip is removed and the queued size is confirmed.
        // Otherwise a dialog reports the queued size when it is above zero, says the cloud space
        // is short and offers CloudPayActivity, and storage is checked again.
        if (autoUploadBean.isEnoughSpace()) {
            removeFeature(ContentType.UPLOAD_TIP);
            Toasty.success(Objects.requireNonNull(getActivity()), Formatter.formatFileSize(autoUploadBean.getUploadSize()) + getString(R.string.add_to_upload_list)).show();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            if (autoUploadBean.getUploadSize() > 0) {
                builder.setMessage("\t\t" + Formatter.formatFileSize(autoUploadBean.getUploadSize()) + getString(R.string.add_to_upload_list) + ", " + getString(R.string.cloud_space_is_non));
            } else {
                builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
            }
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
                startActivity(new Intent(getActivity(), CloudPayActivity.class));
                dialog.dismiss();
            });
            builder.create().show();
            fragmentPresenter.checkStorage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        // Only a successful payment tagged by onOrder with the custom_clean text marks the user as
        // VIP in userType and starts the custom clean.
        if (event.isOk && getString(R.string.custom_clean).equals(WXPayEntryActivity.paySource)) {
            SPUtils.put(getContext(), "userType", 1);
            customClean();
        }
    }

    private void customClean() {
        // Skipped when the clean card has already been removed.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
        cleanItem.setState(4);
        cleanItem.setTitle(getString(R.string.customing));
        // totalSize is cleared so the figure shown later comes only from onCustomFinish.
        totalSize = 0;
        cleanPresenter.customClean();
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
    }

    /**
     * Returns backToHome; see that field for when it turns false.
     */
    public boolean isBackToHome() {
        return backToHome;
    }
}
