/*
 * Lists files that OtherPresenter finds, and lets the user search them, select them, delete them,
 * or queue the selected ones for cloud backup. The presenter runs a scan with an empty query or
 * the search text and answers through OtherActivityView, filling otherDataList. The adapter shares
 * that list by reference, and refreshList switches between the empty view and the bottom bar.
 * Selection mode is toggled by choose, and mSelectNum counts ticked rows so delete and upload
 * refuse an empty selection. Upload needs a stored open_id, drops paths already backed up or
 * queued, asks a server whether space suffices, and then hands the accepted paths to the backup
 * service.
 */
package com.talnovex.clean.module.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.cloud.CloudPayActivity;
import com.talnovex.clean.module.other.Presenter.OtherListViewAdapter;
import com.talnovex.clean.module.other.Presenter.OtherPresenter;
import com.talnovex.clean.module.other.bean.OtherData;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.video.bean.SkipDeleteEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;
import com.talnovex.clean.widget.ViewHolder;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherActivity extends BaseActivity implements OtherActivityView, BaseListAdapter.onInternalClickListener, View.OnClickListener {
    private static final String TAG = "OtherActivity";
    /**
     * Intent extra key. Any non-empty value puts the screen in upload mode, which hides delete for
     * good and opens selection mode on start.
     */
    public static String EXTRA_FROM = "from_upload";
    private OtherListViewAdapter mAdapter;
    private OtherPresenter mPresenter;
    private MaterialSearchView searchView;
    /**
     * Holds the checkSize request subscription, which is cleared in onDestroy so a late response
     * is disposed rather than handled.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private View loadLayout;
    /**
     * Stays null until the list is first empty, when it is inflated from the empty_tip ViewStub.
     */
    private View emptyLayout;
    private boolean isFromUpload = false;
    private IWXAPI msgApi;

    /**
     * The adapter is given this same instance, so every clear or addAll here must be followed by
     * refreshList or notifyDataSetChanged.
     */
    private final List<OtherData> otherDataList = new ArrayList<>();

    /**
     * Number of ticked rows, kept in step by onClickListener, choose and chooseAll. Delete and
     * upload only act when it is above zero.
     */
    private int mSelectNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        // Views and the adapter are set up before the presenter is created and starts scanning, so
        // they exist when results come back.
        initUi();

        mPresenter = new OtherPresenter(this);

        // onBackPress also scans with an empty query to restore the list after the search closes.
        mPresenter.scanOtherPath("");

        // Unregistered in onDestroy. While registered, SkipDeleteEvent is received on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    private void initUi() {
        loadLayout = findViewById(R.id.loading_layout);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        ListView listView = (ListView) findViewById(R.id.doc_list_view);

        mAdapter = new OtherListViewAdapter(this);
        mAdapter.setList(otherDataList);
        listView.setAdapter(mAdapter);
        mAdapter.setOnInViewClickListener(R.id.more, this);
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        // The same app ID string is used to create and to register the API object. uploadFile
        // later sends the login authorization request through msgApi.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        String from = getIntent().getStringExtra(EXTRA_FROM);
        View deleteLayout = findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        // In upload mode the delete button is hidden, and choose is posted with a 100 ms delay to
        // turn selection mode on.
        if (!StringUtils.isEmpty(from)) {
            deleteLayout.setVisibility(View.GONE);
            isFromUpload = true;
            new Handler().postDelayed(this::choose, 100);
        }

        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.upload_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MyLog.d(TAG, "onQueryTextSubmit: " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MyLog.d(TAG, "onQueryTextChange: " + newText);
                // Empty text is ignored, so clearing the box keeps the current results. Otherwise
                // the list is emptied and redrawn at once, then rescanned with the new text.
                if (!StringUtils.isEmpty(newText)) {
                    otherDataList.clear();
                    refreshList();
                    mPresenter.scanOtherPath(newText);
                }
                // Returning true marks the change as handled here.
                return true;
            }
        });

        searchView.setVoiceSearch(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_action, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the search view to the toolbar action item.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {

    }


    @Override
    public void hideProgress() {
        // Only hides the loading view. refreshList also hides it when the list comes back empty.
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
        MyLog.d(TAG, "onDestroy");
        compositeDisposable.clear();
    }

    @Override
    public void showVideoList(List<OtherData> list) {
        // The list is replaced in place rather than reassigned, because the adapter holds this
        // exact instance.
        otherDataList.clear();
        otherDataList.addAll(list);
        refreshList();
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        MyLog.d(TAG, "onChildClickListener");
        OtherData data = (OtherData) values;
        if (v.getId() == R.id.checkbox) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                data.setSelect(false);
                mSelectNum--;
            } else {
                checkBox.setChecked(true);
                data.setSelect(true);
                mSelectNum++;
            }
        } else {
            if (mAdapter.isSelectStatus()) {
                // The checkbox is looked up through the row view, since v here is the root or more
                // view that was tapped.
                CheckBox checkBox = ViewHolder.get(parentV, R.id.checkbox);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    data.setSelect(false);
                    mSelectNum--;
                } else {
                    checkBox.setChecked(true);
                    data.setSelect(true);
                    mSelectNum++;
                }
            } else {
                FileUtils.openFile(this, data.getPath());
            }
        }
    }

    /**
     * Without a stored open_id, a dialog offers login through the SDK. The loading dialog's
     * callback then runs checkCloud on success or shows a bind-failure toast. With an open_id,
     * checkCloud runs directly.
     */
    private void uploadFile() {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});

        if (TextUtils.isEmpty(openId)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.cloud_login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure), (d, w) -> {
                d.dismiss();
                // Authorization is only attempted when the messaging app is installed. Otherwise a
                // toast reports it is missing.
                if (msgApi.isWXAppInstalled()) {
                    // 发送授权请求
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this, resultBack -> {
                        if (resultBack) {
                            checkCloud();
                        } else {
                            Toasty.error(this, R.string.bind_fail, Toasty.LENGTH_SHORT).show();
                        }
                    });
                    loadBuilder.setTitle(getString(R.string.loading));
                    // The loading dialog is not shown if the activity is already finishing.
                    if (!isFinishing()) {
                        loadBuilder.create().show();
                    }
                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toasty.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } else {
            checkCloud();
        }
    }

    private void checkCloud() {
        List<String> uploadList = new ArrayList<>();
        long uploadSize = 0;
        for (OtherData data : otherDataList) {
            if (data.isSelect()) {
                String localPath = data.getPath().replace("file://", "");
                long backupCount = SqLiteProxy.instance().count("backuped.db", "select count(1) from backuped where localPath = ?", new String[]{localPath});
                long waitBackupCount = SqLiteProxy.instance().count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", new String[]{localPath});
                if (backupCount == 0 && waitBackupCount == 0) {
                    uploadSize += data.getSize();
                    uploadList.add(localPath);
                }
            }
        }

        // If every selected file is already backed up or queued, nothing is sent and a warning is
        // shown.
        if (uploadList.size() <= 0) {
            Toasty.warning(this, R.string.has_uploaded, Toasty.LENGTH_SHORT).show();
            return;
        }

        // The space check asks about the whole pending queue plus the new files. For example, 300
        // bytes already waiting plus new files of 100 and 50 bytes sends size 450.
        long waitSize = SqLiteProxy.instance().queryLong("wait_backup2.db", "select sum(size) from wait_backup2", null);
        MyLog.d(TAG, "waitSize: " + waitSize);
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});

        HashMap<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("size", uploadSize + waitSize);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://cloud-api.example/cleaner-app/cloud/checkSize", JSON.toJSONString(map), BaseRet.class);
        // The request runs on the shared thread pool, and the result is handled on the main
        // thread, where the list and toasts can be updated.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    if (ret != null) {
                        // Code 0 means there is room. Selected rows are flagged as backed up, each
                        // new path is registered with AppStatusInfo and passed to the backup
                        // service, and then choose leaves selection mode. A null response does
                        // nothing.
                        if (ret.getCode() == 0) {
                            // Every selected row is flagged, including rows left out of uploadList
                            // because they were already backed up or queued.
                            for (OtherData data : otherDataList) {
                                if (data.isSelect()) {
                                    data.setBackup(true);
                                }
                            }
                            try {
                                for (String song : uploadList) {
                                    AppStatusInfo.instance().addBackup(song);
                                    // This is a remote service call. If it throws RemoteException,
                                    // the remaining paths are skipped and selection mode stays on.
                                    ServiceProxy.instance().backupControl().backupFile(song, 3);
                                }
                                Toasty.info(this, R.string.add_upload_list, Toasty.LENGTH_SHORT).show();
                                this.choose();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (ret.getCode() == -1) {
                            Toasty.info(MyApplication.getContext(), R.string.has_uploaded, Toasty.LENGTH_SHORT).show();
                        } else {
                            showNoSpaceTip();
                        }
                    }
                }, e -> MyLog.d(TAG, e.getMessage())));
    }


    /**
     * Offers two ways out when cloud space is short: manage the existing backups or buy more
     * space.
     */
    private void showNoSpaceTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (d, w) -> {
            Intent intent = new Intent(this, BackupCloudActivity.class);
            startActivity(intent);
            d.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (d, w) -> {
            Intent intent = new Intent(this, CloudPayActivity.class);
            startActivity(intent);
            d.dismiss();
        });
        builder.create().show();
    }

    /**
     * Back first leaves selection mode, then closes an open search and rescans with an empty
     * query, and only finishes the activity when neither applies.
     */
    @Override
    public void onBackPress() {
        if (mAdapter.isSelectStatus()) {
            choose();
        } else {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
                otherDataList.clear();
                refreshList();
                mPresenter.scanOtherPath("");
            } else {
                finish();
            }
        }
    }

    /**
     * Redraws the list and switches between the empty view and the bottom action bar. The empty
     * view is inflated from its stub on first use, and inflating already shows it, so only later
     * calls need to set it VISIBLE.
     */
    @Override
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
        if (otherDataList.size() <= 0) {
            loadLayout.setVisibility(View.GONE);
            if (emptyLayout == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.empty_tip);
                if (viewStub != null) {
                    View inflatedView = viewStub.inflate();
                    emptyLayout = inflatedView.findViewById(R.id.empty_layout);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.bottom_layout_line).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottom_layout_line).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void delete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.delete_confirm));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.sure), (d, w) -> {
            d.dismiss();

            this.beginLoading(getString(R.string.deleting), 100);
            mPresenter.delete(otherDataList);
        });
        builder.create().show();
    }

    @Override
    public void onDeleteProgress(int progress) {
        runOnUiThread(() -> {
            loadingNum(getString(R.string.deleting), progress, 100);
        });
    }

    @Override
    public void onDeleteOver(long deleteSize, List<String> deleteList) {
        // Shows the freed size through Formatter and then redraws the list, both on the UI thread.
        runOnUiThread(() -> {
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(deleteSize));
            refreshList();
        });
    }

    @Override
    public void choose() {
        // Guards against calls made before onCreate has created the presenter.
        if (mPresenter == null) {
            return;
        }

        View selectLayout = findViewById(R.id.select_layout);
        if (selectLayout.getVisibility() == View.VISIBLE) {
            selectLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.upload_layout).setVisibility(View.INVISIBLE);
            View deleteView = findViewById(R.id.delete_layout);
            if (isFromUpload) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }
            mPresenter.updateAllSelectStatus(otherDataList, false);
            mSelectNum = 0;
            mAdapter.setSelectStatus(false);
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
            View deleteView = findViewById(R.id.delete_layout);
            if (isFromUpload) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            mAdapter.setSelectStatus(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_layout:
                chooseAll();
                break;
            case R.id.delete_layout:
                if (mSelectNum > 0) {
                    delete();
                } else {
                    Toasty.warning(this, R.string.non_select, Toasty.LENGTH_SHORT).show();
                }
                break;
            case R.id.upload_layout:
                if (mSelectNum > 0) {
                    uploadFile();
                } else {
                    Toasty.warning(this, R.string.non_select, Toasty.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_layout:
                choose();
                break;
        }
    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        if (mSelectNum == mAdapter.getCount()) {
            mPresenter.updateAllSelectStatus(otherDataList, false);
            mSelectNum = 0;
        } else {
            mSelectNum = mAdapter.getCount();
            mPresenter.updateAllSelectStatus(otherDataList, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkipDeleteEvent event) {
        Toasty.warning(this, R.string.skip_uploading).show();
    }
}
