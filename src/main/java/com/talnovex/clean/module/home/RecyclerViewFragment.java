/*
 * Builds and drives the home screen list: one shared list of BaseItem entries (section titles, a
 * clean card and feature cards) shown by HomeRecyclerViewAdapter, which this fragment changes in
 * place and then refreshes with a notify call whose payload names the part to redraw.
 * FragmentPresenter supplies scan, cache, trash, upgrade and upload results, and CleanPresenter
 * supplies scan size, cleaning, custom cleaning and orders; both report back through the
 * FragmentView and CleanView callbacks here. EventBus events from scanning, backup, download,
 * payment and permission code also arrive here on the main thread. Items are found by ContentType
 * through containType, getItem and getPos, and the clean card's numeric state and button text
 * decide what the next tap does. The WeChat API object is used for login and payment requests, and
 * their results return through a loading dialog callback or a PayResultEvent.
 */
package com.talnovex.clean.module.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.app.bean.UpgradeBean;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.cache.bean.ScanStatus;
import com.talnovex.clean.module.backup.bean.BackupProgressEvent;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.cloud.CloudPayActivity;
import com.talnovex.clean.module.fileBrowse.FileBrowseActivity;
import com.talnovex.clean.module.home.adapter.HomeRecyclerViewAdapter;
import com.talnovex.clean.module.home.bean.AutoUploadBean;
import com.talnovex.clean.module.home.bean.BaseItem;
import com.talnovex.clean.module.home.bean.CleanItem;
import com.talnovex.clean.module.home.bean.ContentType;
import com.talnovex.clean.module.home.bean.FeatureItem;
import com.talnovex.clean.module.home.bean.ItemUI;
import com.talnovex.clean.module.home.bean.TitleItem;
import com.talnovex.clean.module.home.event.CleanFinishEvent;
import com.talnovex.clean.module.home.event.GotPermissionEvent;
import com.talnovex.clean.module.home.event.RemoveFeatureEvent;
import com.talnovex.clean.module.home.event.RemoveTitleEvent;
import com.talnovex.clean.module.home.presenter.CleanPresenter;
import com.talnovex.clean.module.home.presenter.FragmentPresenter;
import com.talnovex.clean.module.home.view.CleanView;
import com.talnovex.clean.module.home.view.FragmentView;
import com.talnovex.clean.module.home.view.OnItemClickListener;
import com.talnovex.clean.module.image.ImageGroupActivity;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.other.OtherActivity;
import com.talnovex.clean.module.recycleBin.RecycleActivity;
import com.talnovex.clean.module.scan.bean.ScanRootFinishEvent;
import com.talnovex.clean.module.scan.bean.ScanSimplyProgressEvent;
import com.talnovex.clean.module.service.bean.BackupLastEvent;
import com.talnovex.clean.module.service.bean.BackupOverEvent;
import com.talnovex.clean.module.update.DownloadService;
import com.talnovex.clean.module.update.DownloadTask;
import com.talnovex.clean.module.update.model.DownloadProgressEvent;
import com.talnovex.clean.module.video.VideoGroupActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.PayCommonUtil;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.ServerUrl;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.CustomProgressDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;
import com.talnovex.clean.widget.Dialog.UploadTipDialog;
import com.talnovex.clean.module.widgets.WrapContentLinearLayoutManager;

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

/**
 * 主页，包括扫描垃圾，相册，视频，其他文件的数量，回收站垃圾数量，文件浏览
 */
public class RecyclerViewFragment extends Fragment implements OnItemClickListener, FragmentView, CleanView {

    /**
     * Passed to both createWXAPI and registerApp, so the same id serves the login and payment
     * requests sent through msgApi.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Written into the PayReq and also into the map that is signed in onOrder, so the signed value
     * matches the value sent.
     */
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";

    private final String TAG = "RecyclerViewFragment";

    private RecyclerView mRecyclerView;
    private HomeRecyclerViewAdapter adapter;
    /**
     * Upper bound for the ContentType lookups. The list built in onViewCreated holds ten entries
     * and the upload tip can add an eleventh, so any entry past index 10 is never found by
     * containType, getItem or getPos.
     */
    private static final int MAX_ITEM_COUNT = 11;
    /**
     * Passed to the adapter when it is created. Every insert or remove here is followed by
     * notifyItemInserted or notifyItemRemoved plus a range change, so the adapter's positions stay
     * in step with this list.
     */
    private final List<BaseItem> items = new ArrayList<>();
    /**
     * Exists only after a forced upgrade download has started. DownloadProgressEvent writes
     * progress into it only while it is non-null.
     */
    private CustomProgressDialog.Builder progressBuilder;
    private CustomProgressDialog customProgressDialog;
    private FragmentPresenter fragmentPresenter;
    private IWXAPI msgApi;
    /**
     * Set to false after a non-VIP user's normal clean and after a custom clean finishes. Nothing
     * here sets it back to true. It is read through isBackToHome.
     */
    private boolean backToHome = true;
    /**
     * Built when the field is initialised, before any view exists, so its callbacks can arrive
     * while the clean card is missing; that is why several handlers check containType or
     * getContext first.
     */
    private final CleanPresenter cleanPresenter = new CleanPresenter(this);

    //清理垃圾大小
    private long totalSize = 0;

    /**
     * Factory used by the host; no arguments bundle is set.
     */
    public static RecyclerViewFragment newInstance() {
        return new RecyclerViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view can be created again for the same fragment instance while the registration from
        // the first time is still active. EventBus rejects a second register of the same
        // subscriber, so this check is needed. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerView =  view.findViewById(R.id.recyclerView);

        // Created each time the view is created and used later by login, the upload tip flow,
        // onClean and onOrder.
        msgApi = WXAPIFactory.createWXAPI(getContext(), WECHAT_APP_ID, false);
        // 将应用的appId注册到微信
        msgApi.registerApp(WECHAT_APP_ID);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重新开始清理，并更新清理项界面
     */
    public void startScanUi() {
        // getContext is null when the fragment is detached, and then nothing happens. The first
        // call ever only stores first_into_main=false. Every later call first refreshes trash and
        // cache counts, then resets the clean card to state 0 and starts cleanPresenter.clean().
        if (getContext() != null) {
            Boolean isFirst = (Boolean) SPUtils.get(getContext(), "first_into_main", true);
            if(fragmentPresenter != null && !isFirst) {
                fragmentPresenter.updateTrash();
                fragmentPresenter.updateCacheNum();
            }else {
                SPUtils.put(getContext(), "first_into_main", false);
            }
            // The clean card is removed two seconds after a custom clean ends, so later rescans
            // stop here.
            if (!containType(ContentType.CLEAN)) {
                return;
            }
            CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
            cleanItem.setTitle(getString(R.string.checkup));
            cleanItem.setButtonText(getString(R.string.one_key_clean));
            cleanItem.setState(0);
            cleanPresenter.clean();
            // The TITLE1 payload makes the adapter redraw only the card's title part, not the
            // whole row.
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreateView, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        fragmentPresenter.onDestroy();
        cleanPresenter.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again on the same instance. Clearing first rebuilds the list from
        // scratch instead of appending a second set of cards.
        items.clear();
        items.add(new TitleItem(ContentType.TITLE1, getString(R.string.free_space)));
        // The texts chosen here matter later: onClean branches on the button text, and scan_phone
        // routes a tap to the permission request, not to cleaning.
        if (AppStatusInfo.instance().isStoragePermission()) {
            items.add(new CleanItem(R.mipmap.ic_app_cache, getString(R.string.checkup),
                    getString(R.string.one_key_clean)));
        } else {
            items.add(new CleanItem(R.mipmap.ic_app_cache, getString(R.string.request_permissions),
                    getString(R.string.scan_phone)));
        }
        // The backup card is always shown. Its second line is later replaced by progress,
        // pending-count or done text from the backup events.
        FeatureItem backup = new FeatureItem(ContentType.BACKUP, R.drawable.ic_collect,
                getString(R.string.bacup_cloud), getString(R.string.cloud_tip));
        backup.setShow(true);
        items.add(backup);

        items.add(new TitleItem(ContentType.TITLE2, getString(R.string.discover_phone)));
        // The image, video and document counts start as "0". updateImageCache, updateVideoCache
        // and updateOtherCache update, insert or remove these cards later.
        items.add(new FeatureItem(ContentType.IMAGE, R.mipmap.ic_image_cache, getString(R.string.image_cache), "0"));
        items.add(new FeatureItem(ContentType.VIDEO, R.mipmap.ic_video_cache, getString(R.string.video_cache), "0"));
        items.add(new FeatureItem(ContentType.DOC, R.mipmap.ic_doc_cache, getString(R.string.cache_other), "0"));

        items.add(new TitleItem(ContentType.TITLE3, getString(R.string.other)));
        items.add(new FeatureItem(ContentType.FILE_BROWSE, R.mipmap.ic_file_browse, getString(R.string.file_browsing),
                getString(R.string.file_browse_tip)));
        items.add(new FeatureItem(ContentType.RECYCLE_BIN, R.mipmap.ic_trash, getString(R.string.recycle), "0"));

        final WrapContentLinearLayoutManager gridLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // improve performance if you know that changes in content
        // do not change the size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // Decorator that offsets the list to sit under the material view pager header.
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        adapter = new HomeRecyclerViewAdapter(getContext(), items);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Must run before startScanUi, because init creates fragmentPresenter and startScanUi uses
        // it to refresh trash and cache counts.
        init();
        if (AppStatusInfo.instance().isStoragePermission()) {
            startScanUi();
        }
    }

    /**
     * The scan decision runs only while fragmentPresenter is still null, which is on the first
     * view creation. Later view creations skip it but still run the upgrade check at the end.
     */
    private void init() {
        if (fragmentPresenter == null) {
            fragmentPresenter = new FragmentPresenter(this);
            // When no scan has finished, a full scan starts. Its ScanRootFinishEvent later
            // refreshes the counts and asks cleanPresenter for the cleanable size.
            if (!AppStatusInfo.instance().scanFinish()) {
                fragmentPresenter.startScan();
                MyLog.d(TAG, "mPresenter.startScan");
            } else {
                // The stored time is in milliseconds. A clean less than 100000 ms (100 s) ago
                // shows the just-cleaned state. Example: a clean 60 s ago gives 60000 < 100000, so
                // the card goes to state 3 and shows no rescan.
                long lastCleanTime = (long) SPUtils.get(requireContext(), "LAST_CLEAN_ITME", 0L);
                if(System.currentTimeMillis() - lastCleanTime < 100000){
                    // A userType above 0 unlocks custom cleaning. The PayResultEvent handler sets
                    // it to 1 after a successful payment.
                    int userType = (int) SPUtils.get(getContext(), "userType", 0);
                    CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
                    cleanItem.setTitle(getString(R.string.just_clean));
                    if(userType > 0){
                        cleanItem.setButtonText(getString(R.string.custom_clean));
                    }else {
                        cleanItem.setButtonText(getString(R.string.vip_custom_clean));
                    }

                    // State 3 is the same state cleanFinish sets after a normal clean, so the card
                    // looks as if a clean has just finished.
                    cleanItem.setState(3);
                    adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                }else {
                    ((CleanItem) getItem(ContentType.CLEAN)).setTitle(getString(R.string.checkup));
                    adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                    if (AppStatusInfo.instance().isStoragePermission()) {
                        updateCache();
                        cleanPresenter.scan();
                    } else {
                        // Without storage permission no size scan runs, so the title shows a
                        // discovered size of zero.
                        onScanSize(0);
                    }
                }
                MyLog.d(TAG, "mPresenter.scanImageOver()");
            }
        }
        //检查升级
        int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id" , -1);
        // The user id defaults to -1 when none is stored, and that value is still passed to
        // checkUpgrade.
        fragmentPresenter.checkUpgrade(userId);
    }

    @Override
    public void onClick(int position, View v) {
        // The adapter reports only the row position, and the row's ContentType decides the action.
        onOpenFeature(position);
    }

    /**
     * 判断列表中是否包含该类型的item
     */
    private boolean containType(ContentType type) {
        // Searches only indexes below both MAX_ITEM_COUNT and the list size, so a type sitting
        // beyond index 10 reads as absent.
        if(items.isEmpty()){
            return false;
        }
        boolean flag = false;
        for(int i = 0; i < MAX_ITEM_COUNT; i++){
            if(i < items.size() && items.get(i).getContentType().equals(type)){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the first match of the type. When no entry matches, it returns the entry at index 1,
     * where the clean card starts, instead of null. So a missing type silently yields that entry,
     * and the call throws if the list has fewer than two items.
     */
    private BaseItem getItem(ContentType type) {
        for(int i = 0; i < MAX_ITEM_COUNT; i++){
            if(i < items.size() && items.get(i).getContentType().equals(type)){
                return items.get(i);
            }
        }
        return items.get(1);
    }

    /**
     * Returns 0 for a missing type. Index 0 always holds the TITLE1 header, which is why
     * onAddUploadTip can treat 0 as "not present".
     */
    private int getPos(ContentType type) {
        for(int i = 0; i < MAX_ITEM_COUNT; i++){
            if(i < items.size() && items.get(i).getContentType().equals(type)){
                return i;
            }
        }
        return 0;
    }

    private void onOpenFeature(int position) {
        // A position from an outdated click can point past the end after a removal, and is then
        // ignored.
        if(position >= items.size()) return;
        Intent intent = new Intent();
        ContentType type = items.get(position).getContentType();
        switch (type) {
            // The upload tip asks for confirmation. On confirm it stores the upload_setting flag
            // as open and then uploads, first doing a WeChat login when the user is not logged in.
            case UPLOAD_TIP:
                UploadTipDialog.Builder builder = new UploadTipDialog.Builder(getContext());
                builder.setTitle(getString(R.string.image_upload_tip));
                builder.setPositiveButton(getString(R.string.move_to_cloud),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Both the insert and the update statements take their parameters in
                            // the order value, key, so one array serves whichever statement the
                            // proxy runs.
                            SqLiteProxy.instance().saveSql("app_setting.db",
                                    "insert into app_setting(value, key) values(?, ?)",
                                    "update app_setting set value=? where key = ?",
                                    new Object[]{"open",
                                            "upload_setting"});
                            if (UserUtils.isLogin()) {
                                fragmentPresenter.upload();
                            } else {
                                if (msgApi.isWXAppInstalled()) {
                                    // Sends the WeChat auth request. The answer does not come back
                                    // through this call but through the loading dialog's result
                                    // callback, which then uploads or shows the bind failure.
                                    SendAuth.Req req = new SendAuth.Req();
                                    req.scope = "snsapi_userinfo";
                                    req.state = "login";
                                    msgApi.sendReq(req);
                                    LoadingDialog.Builder builder3 = new LoadingDialog.Builder(getContext(), result -> {
                                        if (result) {
                                            fragmentPresenter.upload();
                                        } else {
                                            Toasty.error(requireContext(),
                                                    getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    builder3.setTitle(R.string.loading);
                                    builder3.create().show();
                                } else {
                                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.create().show();
                break;
            case IMAGE:
                intent.setClass(requireContext(), ImageGroupActivity.class);
                startActivity(intent);
                break;
            case VIDEO:
                intent.setClass(requireContext(), VideoGroupActivity.class);
                startActivity(intent);
                break;
            case DOC:
                intent.setClass(requireContext(), OtherActivity.class);
                startActivity(intent);
                break;
            case BACKUP:
                // Backup requires login, which openBackupCloud checks.
                openBackupCloud();
                break;
            case FILE_BROWSE:
                startActivity(new Intent(getContext(), FileBrowseActivity.class));
                break;
            case RECYCLE_BIN:
                startActivity(new Intent(getContext(), RecycleActivity.class));
                break;
        }
    }

    /**
     * 打开云备份功能，判断是否登陆
     */
    private void openBackupCloud() {
        // Not logged in shows a dialog whose confirm button starts the WeChat login with the
        // "cloud" tag. Once logged in, the backup activity opens directly.
        if(!UserUtils.isLogin()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setMessage(R.string.cloud_login_tip);
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.bund),
                    (dialog, which) -> {
                dialog.dismiss();
                login("cloud");
            });
            CustomDialog dialog = builder.create();
            dialog.show();
        }else{
            startActivity(new Intent(getContext(), BackupCloudActivity.class));
        }
    }

    /**
     * 微信登陆
     */
    private void login(String tag) {
        // The tag decides what follows a successful login: "cloud" opens the backup activity. Any
        // other tag checks userType, where VIP users start a custom clean and others request an
        // order, which returns through onOrder to start payment.
        if (msgApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            msgApi.sendReq(req);
            LoadingDialog.Builder builder = new LoadingDialog.Builder(getContext(), result->{
                //回调处理
                if(result){
                    if("cloud".equals(tag)) {
                        startActivity(new Intent(getContext(), BackupCloudActivity.class));
                    }else {
                        int userType = (int) SPUtils.get(getContext(),
                                "userType", 0);
                        if (userType > 0) {
                            customClean();
                        } else {
                            cleanPresenter.getOrder();
                        }
                    }
                }else {
                    // A false result from the loading dialog means the WeChat binding did not
                    // succeed.
                    Toasty.error(requireContext(), getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                }
            });
            builder.setTitle(R.string.loading);
            builder.create().show();
        }else{
            Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文件扫描完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanRootFinishEvent event) {
        // The full file scan has ended: refresh the feature counts, then compute the cleanable
        // size, or show zero without storage permission.
        MyLog.d(TAG, "onEvent ScanSimplyFinishEvent ");
        updateCache();
        if (AppStatusInfo.instance().isStoragePermission()) {
            cleanPresenter.scan();
        } else {
            onScanSize(0);
        }
    }

    /**
     * Asks fragmentPresenter to refresh trash and media counts, whose answers come back through
     * onTrashNum and the update...Cache callbacks, and makes the file browse card visible.
     */
    private void updateCache() {
        if (fragmentPresenter != null) {
            fragmentPresenter.updateTrash();
            fragmentPresenter.updateCacheNum();
        }
        if (containType(ContentType.FILE_BROWSE)) {
            ((FeatureItem) getItem(ContentType.FILE_BROWSE)).setShow(true);
            MyLog.d(TAG, "notifyItemChanged(getPos(ContentType.FILE_BROWSE)");
            // The TITLE2 payload redraws only the second text line of the card.
            adapter.notifyItemChanged(getPos(ContentType.FILE_BROWSE), ItemUI.TITLE2);
        } else {
            MyLog.d(TAG, "no contain type file browse");
        }
    }

    /**
     * 第一个item 晃动吸引注意
     */
    private void shakeFirstFeature() {
        // findViewByPosition returns null when the clean card is not laid out or is scrolled away,
        // and then the shake is skipped. requireNonNull relies on the layout manager set in
        // onViewCreated.
        View firstFeatureView = Objects.requireNonNull((mRecyclerView.getLayoutManager())).findViewByPosition(getPos(ContentType.CLEAN));
        if (firstFeatureView != null) {
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(firstFeatureView);
        }
    }

    /**
     * 预扫描进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanSimplyProgressEvent event) {
        // Pre-scan progress can arrive after the clean card has been removed.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        ((CleanItem) getItem(ContentType.CLEAN)).setProgress(event.getProgress() / 2);
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.PROGRESS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupLastEvent event) {
        // A count of zero or less leaves the backup card's text as it is. The count is shown in a
        // fixed message.
        if (event.getNum() > 0) {
            ((FeatureItem) getItem(ContentType.BACKUP))
                    .setTitle2("还有" + event.getNum() + "文件等待上传");
            adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupOverEvent event) {
        ((FeatureItem) getItem(ContentType.BACKUP)).setTitle2(getString(R.string.cloud_tip));
        // BackupOverEvent restores the default cloud tip on the card and confirms completion with
        // a toast.
        adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
        Toasty.success(MyApplication.getContext(), "文件上传完成!", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupProgressEvent event) {
        String name = event.getName();
        // Long file names are shortened to "..." plus their last 18 characters, 21 characters in
        // all. For example, a 30-character name keeps characters 12 to 29.
        if (name.length() > 20) {
            name = "..." + name.substring(name.length() - 18);
        }
        // Builds text such as "photo.jpg(45%)". The %% gives a literal percent sign, and the fixed
        // locale keeps the digit format the same on every device.
        String percentText = String.format(Locale.CHINA, "%s(%d%%)", name, event.getPer());
        ((FeatureItem) getItem(ContentType.BACKUP)).setTitle2(percentText);
        adapter.notifyItemChanged(getPos(ContentType.BACKUP), ItemUI.TITLE2);
    }

    @Override
    public void updateScanProgress(String progress) {
        // Any value other than the exact string "100%" keeps the checking title. "100%" marks the
        // scan finished and refreshes the counts only if the simple scan had not already finished,
        // so the counts are not refreshed twice.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        CleanItem cleanItem = (CleanItem) getItem(ContentType.CLEAN);
        if(!"100%".equals(progress)){
            cleanItem.setTitle(getString(R.string.checkup));
        }else{
            cleanItem.setTitle(getString(R.string.wait_for_clean));
            if (!AppStatusInfo.instance().simplyScanFinish()) {
                updateCache();
            }
            AppStatusInfo.instance().setScanStatus(ScanStatus.SCAN_FINISH);
        }
        // Only the second text line of the clean card is redrawn.
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE2);
    }

    @Override
    public void updateImageCache(long imageSize) {
        // A positive size makes sure the discover header exists and puts the image card right
        // after it. Zero removes the image card, and also the header once the video and document
        // cards are gone too.
        if(imageSize > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            int pos = getPos(ContentType.TITLE2);
            updateFeature(imageSize, ContentType.IMAGE, pos + 1, R.mipmap.ic_image_cache, R.string.image_cache);
        } else {
            removeFeature(ContentType.IMAGE);
            if (!containType(ContentType.VIDEO) && !containType(ContentType.DOC)){
                removeTitle();
            }
        }
    }

    @Override
    public void updateVideoCache(long videoSize) {
        if(videoSize > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            int pos = getPos(ContentType.TITLE2);
            // The video card goes after the image card when there is one, otherwise right after
            // the header, so the order image, video, document is kept.
            int insertPos = pos + 1;
            if (containType(ContentType.IMAGE)){
                insertPos = getPos(ContentType.IMAGE) + 1;
            }
            //add video item
            updateFeature(videoSize, ContentType.VIDEO, insertPos, R.mipmap.ic_video_cache, R.string.video_cache);
        } else {
            removeFeature(ContentType.VIDEO);
            if (!containType(ContentType.IMAGE) && !containType(ContentType.DOC)){
                removeTitle();
            }
        }
    }

    @Override
    public void updateOtherCache(long otherSize) {
        // The document card follows the same rule: a positive size ensures the header and updates
        // or inserts the card, and zero removes it and drops the header once image and video are
        // also absent.
        if(otherSize > 0) {
            if (!containType(ContentType.TITLE2)) {
                addTitle2();
            }
            updateFeature(otherSize, ContentType.DOC, getPos(ContentType.TITLE3) - 1, R.mipmap.ic_doc_cache, R.string.cache_other);
        } else {
            removeFeature(ContentType.DOC);
            if (!containType(ContentType.IMAGE) && !containType(ContentType.VIDEO)) {
                removeTitle();
            }
        }
    }

    /**
     * The discover header is put back directly below the backup card.
     */
    private void addTitle2(){
        TitleItem titleItem = new TitleItem(ContentType.TITLE2, getString(R.string.discover_phone));
        int pos = getPos(ContentType.BACKUP) + 1;
        items.add(pos, titleItem);
        adapter.notifyItemInserted(pos);
        // Every row from the insert point to the end is rebound, because each of them has moved
        // down one position.
        adapter.notifyItemRangeChanged(pos, items.size() - pos);
    }

    /**
     * An existing card is updated in place and made visible. Otherwise a new card is inserted at
     * insertPos. The size is shown as a plain decimal string, so 12 shows "12" with no unit
     * formatting.
     */
    private void updateFeature(long size, ContentType type, int insertPos, int imageIcon, int name) {
        if(containType(type)){
            FeatureItem item = (FeatureItem) getItem(type);
            item.setShow(true);
            item.setTitle2(String.valueOf(size));
            adapter.notifyItemChanged(getPos(type), ItemUI.TITLE2);
        }else {
            FeatureItem featureItem = new FeatureItem(type, imageIcon,
                    getString(name), String.valueOf(size));
            featureItem.setShow(true);
            items.add(insertPos, featureItem);
            adapter.notifyItemInserted(insertPos);
            adapter.notifyItemRangeChanged(insertPos, items.size() - insertPos);
        }
    }

    /**
     * Does nothing when the type is absent. After removing a card it shifts the following rows and
     * posts RemoveFeatureEvent so other subscribers learn that the list shrank.
     */
    private void removeFeature(ContentType type) {
        if (containType(type)) {
            int pos = getPos(type);
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, items.size() - pos);
            EventBus.getDefault().post(new RemoveFeatureEvent());
        }
    }

    /**
     * Removes the discover header in the same way and posts RemoveTitleEvent.
     */
    private void removeTitle() {
        if (containType(ContentType.TITLE2)) {
            int pos = getPos(ContentType.TITLE2);
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, items.size() - pos);
            EventBus.getDefault().post(new RemoveTitleEvent());
        }
    }

    @Override
    public void onTrashNum(long size) {
        if(size > 0) {
            if (containType(ContentType.RECYCLE_BIN)) {
                FeatureItem item = (FeatureItem) getItem(ContentType.RECYCLE_BIN);
                item.setShow(true);
                item.setTitle2(String.valueOf(size));
                adapter.notifyItemChanged(getPos(ContentType.RECYCLE_BIN), ItemUI.TITLE2);
            } else {
                int pos = getPos(ContentType.FILE_BROWSE) + 1;
                FeatureItem recycleItem = new FeatureItem(ContentType.RECYCLE_BIN,
                        R.mipmap.ic_trash, getString(R.string.recycle), String.valueOf(size));
                recycleItem.setShow(true);
                items.add(pos, recycleItem);
                adapter.notifyItemInserted(pos);
                adapter.notifyItemRangeChanged(pos, items.size() - pos);
            }
        } else {
           removeFeature(ContentType.RECYCLE_BIN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        MyLog.d(TAG, "DownloadProgressEvent: " + event.getProgress());
        // Progress is dropped unless a forced download dialog has been created in onUpgradeInfo.
        if(progressBuilder != null) {
            progressBuilder.setCurrent(event.getProgress());
        }
    }

    @Override
    public void onUpgradeInfo(UpgradeBean upgrade) {
        // No dialog is shown when the response or its data is null. The dialog cannot be
        // cancelled, and the is_force field chooses between a blocking in-app download and a
        // background service download.
        if(upgrade != null && upgrade.getData() != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setMessage(upgrade.getData().getDescription());
            builder.setTitle(getString(R.string.new_version)
                    + upgrade.getData().getVersion_name());
            builder.setPositiveButton(getString(R.string.upgrade),
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Forced upgrade: a progress dialog that cannot be cancelled is shown and
                        // a DownloadTask is started. Its progress arrives through
                        // DownloadProgressEvent.
                        if(upgrade.getData().getIs_force() > 0) {
                            progressBuilder = new CustomProgressDialog.Builder(getContext());
                            progressBuilder.setTitle(R.string.dowloading);
                            progressBuilder.setPositiveButton(getString(R.string.cancel),
                                    (dialog1, which1) -> {
                                        dialog1.dismiss();
                                        // Cancelling a forced upgrade ends the whole process, not
                                        // just the dialog.
                                        System.exit(0);
                                    });
                            customProgressDialog = progressBuilder.create();
                            customProgressDialog.setCancelable(false);
                            customProgressDialog.show();
                            // The maximum is 100, matching a percent progress sent through
                            // DownloadProgressEvent.
                            progressBuilder.setMax(100);
                            String savePath = SdCardUtils.getSavePath(MyApplication.getContext(), "/Download");
                            DownloadTask task = new DownloadTask(ServerUrl.resolve(upgrade.getData().getApk_url()), savePath, null, true, 100);
                            task.execute();
                        }else{
                            // Optional upgrade: the APK URL is handed to DownloadService under the
                            // extra key "DownloadService", and the user is told the download
                            // continues in the background.
                            Intent intent = new Intent(getContext(), DownloadService.class);
                            intent.putExtra("DownloadService", upgrade.getData().getApk_url());
                            requireContext().startService(intent);
                            Toasty.success(getContext(),
                                    R.string.download_background, Toast.LENGTH_SHORT).show();
                        }
                    });
            // Only optional upgrades get a "later" button. A forced upgrade leaves upgrade as the
            // sole choice.
            if(upgrade.getData().getIs_force() < 1) {
                builder.setNegativeButton(getString(R.string.later),
                        (dialog, which) -> dialog.dismiss());
            }
            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onProgress(int progress) {
        MyLog.d(TAG, "onProgress:" + progress + " " + Thread.currentThread().getId());
        // Progress of zero or less is ignored. The instanceof check is needed because getItem
        // falls back to index 1, which need not be the clean card once that card is removed.
        if (progress > 0) {
            BaseItem item = getItem(ContentType.CLEAN);
            if (item instanceof CleanItem) {
                ((CleanItem) item).setProgress(progress);
                adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.PROGRESS);
            }
        }
    }

    @Override
    public void onScanSize(long totalSize) {
        Context context = getContext();
        if (context == null || !containType(ContentType.CLEAN)) {
            return;
        }
        SimplifySpanBuild build = getSimplifySpanBuild(totalSize, context, R.string.discover);
        ((CleanItem) getItem(ContentType.CLEAN)).setTitle(build.build());
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
    }

    @Override
    public void onScanFinish(long totalSize) {
        // Stored before the guards so the amount freed can still be reported after a normal clean,
        // even if the card is not present now.
        this.totalSize = totalSize;
        Context context = getContext();
        if (context == null || !containType(ContentType.CLEAN)) {
            return;
        }
        SimplifySpanBuild build = getSimplifySpanBuild(this.totalSize, context, R.string.discover);
        ((CleanItem) getItem(ContentType.CLEAN)).setTitle(build.build());
        ((CleanItem) getItem(ContentType.CLEAN)).setState(1);
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        MyLog.d(TAG, "onScanFinish " + AppStatusInfo.instance().simplyScanFinish());
        // Shakes the clean card to draw attention, then refreshes the feature counts.
        shakeFirstFeature();
        updateCache();
    }

    /**
     * 一键清理
     */
    @Override
    public void onClean() {
        // The button text selects the action: scan_phone asks for permission, one_key_clean runs a
        // clean, vip_custom_clean goes through WeChat login, and any other text, such as
        // custom_clean, starts a custom clean.
        CleanItem cleanItem = ((CleanItem) getItem(ContentType.CLEAN));
        String btnText = cleanItem.getButtonText();
        if (getString(R.string.scan_phone).equals(btnText)) {
            // The cast assumes the host activity is HomeActivity.
            HomeActivity activity = (HomeActivity)getActivity();
            if(activity != null) {
                activity.requestPermissions(HomeActivity.PERMISSIONS);
            }
        } else if (getString(R.string.one_key_clean).equals(btnText)) {
            //是或否可以自定义清理
            if(cleanItem.getState() == 1){
                cleanItem.setState(2);
            }else if (cleanItem.getState() == 6) {
                cleanItem.setState(5);
            }
            cleanItem.setTitle(getString(R.string.cleaning));
            cleanPresenter.clean();
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        }else if(getString(R.string.vip_custom_clean).equals(btnText)) {
            if(msgApi.isWXAppInstalled()) {
                login("clean");
            }else {
                Context context = getContext();
                if (context != null) {
                    Toasty.error(context, R.string.uninstall_wechat,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Starts a custom scan as customClean does: state 4, the freed total reset to zero,
            // and the result delivered through onCustomFinish.
            cleanItem.setState(4);
            cleanItem.setTitle(getString(R.string.customing));
            totalSize = 0;
            cleanPresenter.customClean();
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        }
    }

    @Override
    public void onCleanFinish() {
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
        // Only states 2 and 5 have an effect. Any other state, such as 0 set by startScanUi,
        // leaves the card unchanged.
        if(cleanItem.getState() == 2) {
            //正常清理完成
            cleanItem.setState(3);
            // VIP users are offered custom cleaning right away. Other users see the price with a
            // buy tip and the VIP button, which later leads through login to payment.
            int userType = (int) SPUtils.get(requireContext(), "userType", 0);
            if(userType > 0) {
                cleanItem.setTitle(getString(R.string.custom_clean_tip));
                adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                cleanItem.setButtonText(getString(R.string.custom_clean));
            }else {
                cleanItem.setTitle(cleanPresenter.getCustomPrice()
                        + getString(R.string.buy_vip_tip));
                adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
                cleanItem.setButtonText(getString(R.string.vip_custom_clean));
                backToHome = false;
            }
            // Reports the amount freed from totalSize, the size stored by onScanFinish.
            Toasty.success(getContext(), getString(R.string.free)
                    + Formatter.formatFileSize(totalSize)).show();
            fragmentPresenter.checkStorage();
        }else if (cleanItem.getState() == 5) {
            //高级清理完成
            backToHome = false;
            // Custom clean done: state 8, the Netty client is shut down, the freed size is shown,
            // and the card is removed after 2000 ms.
            cleanItem.setState(8);
            NettyClient.instance().shutdown();
            SimplifySpanBuild build = getSimplifySpanBuild(totalSize, context, R.string.clean_finish);
            cleanItem.setTitle(build.build());
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            // removeFeature does nothing if the card is already gone when the delay ends.
            new Handler().postDelayed(() -> removeFeature(ContentType.CLEAN),2000);
        }
    }

    @Override
    public void onCustomFinish(long pathListSize) {
        Context context = getContext();
        if(context == null || !containType(ContentType.CLEAN))  return;
        totalSize = pathListSize;
        CleanItem cleanItem = ((CleanItem) getItem(ContentType.CLEAN));
        if (pathListSize > 0){
            SimplifySpanBuild build = getSimplifySpanBuild(pathListSize, context, R.string.discover);
            cleanItem.setTitle(build.build());
            cleanItem.setState(6);
            // The button is set back to one_key_clean, so the next tap goes through the clean
            // branch of onClean and moves state 6 to 5.
            cleanItem.setButtonText(getString(R.string.one_key_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish success");
            shakeFirstFeature();
        } else if (pathListSize == 0) {
            cleanItem.setTitle(getString(R.string.no_clean));
            cleanItem.setState(8);
            cleanItem.setButtonText(getString(R.string.custom_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish fail");
            NettyClient.instance().shutdown();
            //两秒后消除
            new Handler().postDelayed(() -> removeFeature(ContentType.CLEAN),2000);
        } else{
            //负值表明服务器连接失败
            cleanItem.setTitle(getString(R.string.connect_server_fail));
            cleanItem.setState(7);
            // The custom_clean button text sends the next tap to the custom clean branch of
            // onClean, so the user can retry.
            cleanItem.setButtonText(getString(R.string.custom_clean));
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
            MyLog.d(TAG, "onCustomFinish fail");
            NettyClient.instance().shutdown();
        }
    }

    /**
     * Joins two spans, each in 16-size text: the label from the given string resource in
     * semi-transparent black, then the formatted size in bold red. The resource id varies, so the
     * label may read "discover" or "clean finished".
     */
    private SimplifySpanBuild getSimplifySpanBuild(long totalSize, Context context, int discover) {
        SimplifySpanBuild build = new SimplifySpanBuild();
        SpecialTextUnit titleUnit = new SpecialTextUnit(context.getString(discover));
        titleUnit.setTextColor(ContextCompat.getColor(context, R.color.md_black_1000_75))
                .setTextSize(16);
        build.append(titleUnit);
        String unit = Formatter.formatFileSize(totalSize);
        SpecialTextUnit sizeUnit = new SpecialTextUnit(unit);
        sizeUnit.setTextColor(Color.RED).useTextBold().setTextSize(16);
        build.append(sizeUnit);
        return build;
    }

    @Override
    public void onOrder(OrderBean order) {
        // The order supplies the appid, the prepay id and the nonce. The partner id, the fixed
        // package value and a timestamp in seconds are added here.
        PayReq request = new PayReq();
        request.appId = order.getData().getAppid();
        request.partnerId = PARTNER_ID;
        request.prepayId= order.getData().getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= order.getData().getNonce_str();
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // The TreeMap keeps its keys in sorted order when the sign is built. The keys use the
        // lowercase names of the request fields, and each value must equal the one placed in the
        // PayReq.
        SortedMap<String, Object> payData = new TreeMap<>();
        payData.put("appid", order.getData().getAppid());
        payData.put("partnerid", PARTNER_ID);
        payData.put("prepayid", order.getData().getPrepay_id());
        payData.put("package", "Sign=WXPay");
        payData.put("noncestr", order.getData().getNonce_str());
        payData.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.sign = PayCommonUtil.createSign("UTF-8", payData);
        // Marks this payment so the PayResultEvent handler can tell it is for custom cleaning.
        WXPayEntryActivity.paySource = getString(R.string.custom_clean);
        msgApi.sendReq(request);
    }

    @Override
    public void onAddUploadTip(long compressSize) {
        // getPos returns 0 for a missing type, and index 0 always holds the TITLE1 header, so 0
        // here means no tip card exists yet.
        if(getPos(ContentType.UPLOAD_TIP) == 0) {
            FeatureItem featureItem = new FeatureItem(ContentType.UPLOAD_TIP, R.mipmap.ic_upload_tip,
                    "相册占用空间过大，空间不足!", "相册可优化" + Formatter.formatFileSize(compressSize));
            featureItem.setShow(true);
            // A new tip card goes right below the backup card. An existing card only has its
            // second line updated with the size that can be optimised.
            int pos = getPos(ContentType.BACKUP) + 1;
            items.add(pos, featureItem);
            adapter.notifyItemInserted(pos);
            adapter.notifyItemRangeChanged(pos, items.size() - pos);
        }else {
            FeatureItem featureItem = (FeatureItem) getItem(ContentType.UPLOAD_TIP);
            featureItem.setShow(true);
            featureItem.setTitle2("相册可优化" + Formatter.formatFileSize(compressSize));
            adapter.notifyItemChanged(getPos(ContentType.UPLOAD_TIP), ItemUI.TITLE2);
        }
    }

    @Override
    public void onUpload(AutoUploadBean autoUploadBean) {
        // With enough cloud space the tip card is removed and the queued amount is reported.
        // Otherwise a dialog offers to buy cloud storage and a storage check runs.
        if (autoUploadBean.isEnoughSpace()) {
            removeFeature(ContentType.UPLOAD_TIP);
            Toasty.success(requireActivity(), Formatter.formatFileSize(autoUploadBean.getUploadSize())
                    + getString(R.string.add_to_upload_list)).show();
        } else {
            CustomDialog.Builder cloudBuilder = new CustomDialog.Builder(getActivity());
            if(autoUploadBean.getUploadSize() > 0) {
                // The message names the queued amount only when it is positive, and in both cases
                // says cloud space has run out.
                cloudBuilder.setMessage("\t\t" + Formatter.formatFileSize(autoUploadBean.getUploadSize())
                        + getString(R.string.add_to_upload_list) + ", " + getString(R.string.cloud_space_is_non));
            }else {
                cloudBuilder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
            }
            cloudBuilder.setTitle(R.string.tip);
            cloudBuilder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
                startActivity(new Intent(getActivity(), CloudPayActivity.class));
                dialog.dismiss();
            });
            CustomDialog mCustomDialog = cloudBuilder.create();
            mCustomDialog.show();
            fragmentPresenter.checkStorage();
        }
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        // Acts only on a successful payment that onOrder tagged for custom cleaning. It then
        // records the user as VIP (userType 1) and starts the custom clean at once.
        if( event.isOk && getString(R.string.custom_clean).equals(WXPayEntryActivity.paySource)) {
            SPUtils.put(getContext(), "userType", 1);
            customClean();
        }
    }

    /**
     * 获取读取文件权限成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GotPermissionEvent event) {
        // Acts only while the button still asks for scanning. It then resets the card to state 0
        // and starts cleaning, as startScanUi does.
        CleanItem cleanItem = ((CleanItem) getItem(ContentType.CLEAN));
        String btnText = cleanItem.getButtonText();
        if(getString(R.string.scan_phone).equals(btnText)){
            cleanItem.setTitle(getString(R.string.checkup));
            cleanItem.setButtonText(getString(R.string.one_key_clean));
            cleanItem.setState(0);
            cleanPresenter.clean();
            adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
        }
    }

    /**
     * 自定义清理
     */
    private void customClean() {
        // Does nothing once the clean card has been removed. Otherwise it sets state 4, resets the
        // freed total and asks for a custom clean. The result arrives in onCustomFinish.
        if (!containType(ContentType.CLEAN)) {
            return;
        }
        CleanItem cleanItem = ((CleanItem) getItem(ContentType.CLEAN));
        cleanItem.setState(4);
        cleanItem.setTitle(getString(R.string.customing));
        totalSize = 0;
        cleanPresenter.customClean();
        adapter.notifyItemChanged(getPos(ContentType.CLEAN), ItemUI.TITLE1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reports whether going back should return to the home state. It turns false after a non-VIP
     * user's normal clean or after a custom clean finishes.
     */
    public boolean isBackToHome() {
        return backToHome;
    }
}
