/*
 * Shows the files found by a presenter scan and lets the user open, select, delete or upload them
 * to cloud backup, with a search box that rescans using the typed text. The presenter fills the
 * shared otherDataList through showVideoList and reports deletion through onDeleteProgress and
 * onDeleteOver; the adapter displays that same list instance. choose() switches selection mode on
 * and off, and mSelectNum counts checked rows so upload and delete refuse an empty selection.
 * Uploading needs a stored open_id (a WeChat login is requested when it is missing), then
 * checkCloud drops paths already backed up or queued, asks the server whether the total size fits,
 * and hands accepted paths to the backup service.
 */
package com.talnovex.CleanSpirit.module.other;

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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherListViewAdapter;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherPresenter;
import com.talnovex.CleanSpirit.module.other.bean.OtherData;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.video.bean.SkipDeleteEvent;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.CleanSpirit.widget.ViewHolder;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherActivity extends BaseActivity implements OtherActivityView, BaseListAdapter.onInternalClickListener, android.view.View.OnClickListener {
    private static final String TAG = "OtherActivity";

    private OtherListViewAdapter mAdapter;
    private OtherPresenter mPresenter;
    private MaterialSearchView searchView;
    private View loadLayout;
    private View emptyLayout;

    private IWXAPI msgApi;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set when the activity is started with a non-empty EXTRA_FROM extra; the delete button then
     * stays GONE in both selection states and the screen opens straight into selection mode.
     */
    private boolean isFromUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initUi();

        mPresenter = new OtherPresenter(this);
        // The empty string is the same argument onBackPress passes after closing the search, so it
        // marks a scan with no search term.
        mPresenter.scanOtherPath("");

        // Registered only after the presenter exists and unregistered in onDestroy, so
        // SkipDeleteEvent toasts arrive only while the screen is alive.
        EventBus.getDefault().register(this);
    }


    private void initUi() {
        loadLayout = findViewById(R.id.loading_layout);

        searchView = findViewById(R.id.search_view);
        searchView.findViewById(R.id.action_up_btn).setVisibility(View.GONE);
        searchView.findViewById(R.id.action_empty_btn).setVisibility(View.GONE);

        ListView listView = findViewById(R.id.doc_list_view);
        mAdapter = new OtherListViewAdapter(this);
        // The adapter is given the field list itself, which is cleared and refilled in place
        // everywhere, so notifyDataSetChanged is enough to show new contents.
        mAdapter.setList(otherDataList);
        listView.setAdapter(mAdapter);

        mAdapter.setOnInViewClickListener(R.id.more, this);
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);

        // Registration is needed before uploadFile can send a SendAuth login request through
        // msgApi.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        String from = getIntent().getStringExtra(EXTRA_FROM);
        View delete = findViewById(R.id.delete_layout);
        delete.setOnClickListener(this);
        if (!StringUtils.isEmpty(from)) {
            delete.setVisibility(View.GONE);
            isFromUpload = true;

            // choose() returns early while mPresenter is null, and initUi runs before the
            // presenter is assigned in onCreate; posting with a 100 ms delay lets onCreate finish
            // first so selection mode actually opens.
            new Handler().postDelayed(this::choose, 100);
        }

        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.upload_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, replacing the previous listener, so there is only ever one active
        // query handler.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MyLog.d(TAG, "onQueryTextSubmit: "+query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MyLog.d(TAG, "onQueryTextChange: "+newText);
                // An empty query is ignored here, so clearing the text keeps the last results; the
                // full list comes back only when the search is closed with back.
                if (!StringUtils.isEmpty(newText)) {
                    // Clearing and refreshing before the rescan removes stale rows at once and
                    // shows the empty tip until the presenter delivers new results.
                    otherDataList.clear();
                    refreshList();
                    mPresenter.scanOtherPath(newText);
                }
                return true;
            }
        });

        searchView.setVoiceSearch(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_action, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the disposables drops a pending checkSize request so its callback no longer
        // runs against this destroyed activity.
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(this);

        MyLog.d(TAG, "onDestroy");
        compositeDisposable.clear();
    }


    /**
     * Nothing to do: the loading layout starts visible from the layout and is only hidden by
     * hideProgress or refreshList.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Shared by the adapter, the presenter calls (select-all, delete) and the upload checks; each
     * row's isSelect flag is the selection state read by checkCloud.
     */
    private final List<OtherData> otherDataList = new ArrayList<>();

    @Override
    public void showVideoList(List<OtherData> dataArrayList) {
        otherDataList.clear();
        otherDataList.addAll(dataArrayList);

        refreshList();
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        MyLog.d(TAG, "onChildClickListener");
        OtherData vd = (OtherData) values;
        if (v.getId() == R.id.checkbox) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                vd.setSelect(false);
                mSelectNum--;

            } else {
                checkBox.setChecked(true);
                vd.setSelect(true);
                mSelectNum++;
            }

        } else {
            // Outside selection mode a row tap opens the file; inside it, tapping anywhere on the
            // row toggles the row's checkbox, looked up from the parent row view.
            if (!mAdapter.isSelectStatus()) {
                FileUtils.openFile(this, vd.getPath());

            } else {
                CheckBox checkBox = ViewHolder.get(parentV, R.id.checkbox);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    vd.setSelect(false);
                    mSelectNum--;

                } else {
                    checkBox.setChecked(true);
                    vd.setSelect(true);
                    mSelectNum++;
                }
            }
        }
    }


    private void uploadFile() {
        // An empty or null open_id means no cloud login has been bound yet, so login is requested
        // before any size check.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});

        if (TextUtils.isEmpty(openId)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage( "\t\t" + getString(R.string.cloud_login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                dialog.dismiss();

                if (msgApi.isWXAppInstalled()) {
                    SendAuth.Req req_wx = new SendAuth.Req();//定义请求实例
                    req_wx.scope = "snsapi_userinfo";
                    req_wx.state = "login";
                    msgApi.sendReq(req_wx);

                    // The LoadingDialog callback reports whether binding succeeded; only on
                    // success does the upload continue to checkCloud, otherwise a bind failure
                    // toast is shown.
                    LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this, success -> {
                        if (success) {
                            checkCloud();

                        } else {
                            Toasty.error(OtherActivity.this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    loadBuilder.setTitle(getString(R.string.loading));
                    // Showing a dialog on a finishing activity can throw, so the loading dialog is
                    // skipped when the activity is closing.
                    if (!isFinishing()) {
                        loadBuilder.create().show();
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

    private void checkCloud() {
        // Only selected rows whose path is in neither backuped.db nor wait_backup.db are kept;
        // e.g. selected files of 10, 20 and 30 MB with the 20 MB one already queued give two paths
        // and selectSize 40 MB.
        List<String> allBackupPath = new ArrayList<>();
        long selectSize = 0;
        for (OtherData item : otherDataList) {
            if (item.isSelect()) {
                String path = item.getPath().replace("file://", "");

                long countBackuped = SqLiteProxy.instance().count("backuped.db","select count(1) from backuped where localPath = ?",
                        new String[]{path});
                long countWaitBackup = SqLiteProxy.instance().count("wait_backup.db","select count(1) from wait_backup where path = ?",
                        new String[]{path});
                if (countBackuped == 0 && countWaitBackup == 0) {
                    selectSize += item.getSize();
                    allBackupPath.add(path);
                }
            }
        }

        // When every selected file is already backed up or queued, no request is sent and only a
        // warning is shown.
        if (allBackupPath.size() <= 0) {
            Toasty.warning(OtherActivity.this, R.string.has_uploaded, Toast.LENGTH_SHORT).show();
            return;
        }

        // The queued total is added so the server checks new plus pending data; e.g. 40 MB
        // selected and 100 MB waiting sends size 140 MB.
        long waitSize = SqLiteProxy.instance().queryLong("wait_backup.db","select sum(size) from wait_backup", null);
        MyLog.d(TAG, "waitSize: "+waitSize);
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});

        Map<String, Object> map1 = new HashMap<>();
        map1.put("openId", openId);
        map1.put("size", selectSize+waitSize);

        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://www.backend.example/cleaner-app/cloud/checkSize", JSON.toJSONString(map1), BaseRet.class);
        // The request runs on the app thread pool and the result is handled on the main thread
        // because it updates rows and shows toasts and dialogs.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                            if (baseRet != null) {
                                // Code 0 accepts the upload, -1 means already uploaded, and any
                                // other code opens the no-space dialog; a null result or an error
                                // is only logged.
                                if (baseRet.getCode() == 0) {
                                    // Every selected row is flagged as backed up, including ones
                                    // skipped above because they were already backed up or queued.
                                    for (OtherData vd : otherDataList) {
                                        if (vd.isSelect()) {
                                            vd.setBackup(true);
                                        }
                                    }

                                    // A RemoteException from the backup service stops the loop, so
                                    // paths before it stay registered while the toast and choose()
                                    // are skipped.
                                    try {
                                        for (String path : allBackupPath) {
                                            AppStatusInfo.instance().addBackup(path);

                                            ServiceProxy.instance().backupControl().backupFile(path, 3);
                                        }
                                        Toasty.info(this, R.string.add_upload_list, Toast.LENGTH_SHORT).show();
                                        // choose() toggles, and upload is reached from selection
                                        // mode, so this leaves selection mode and clears all
                                        // selections.
                                        choose();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                } else if (baseRet.getCode() == -1) {
                                    Toasty.info(MyApplication.getContext(), R.string.has_uploaded, Toast.LENGTH_SHORT).show();

                                } else {
                                    showNoSpaceTip();
                                }
                            }
                        },
                        throwable -> {
                            MyLog.d(TAG, throwable.getMessage());
                        }));
    }

    /**
     * Offers two ways out when the server reports too little space: manage existing cloud files or
     * buy more space.
     */
    private void showNoSpaceTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage( "\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (dialog, which) -> {
            startActivity(new Intent(this, BackupCloudActivity.class));
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
            startActivity(new Intent(this, CloudPayActivity.class));
            dialog.dismiss();
        });
        builder.create().show();
    }

    @Override
    public void onBackPress() {
        if (mAdapter.isSelectStatus()) {
            choose();

        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            otherDataList.clear();
            refreshList();
            mPresenter.scanOtherPath("");

        } else {
            finish();
        }
    }

    @Override
    public void refreshList() {
        mAdapter.notifyDataSetChanged();

        if (otherDataList.size() <= 0) {
            loadLayout.setVisibility(View.GONE);

            // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
            // inflated layout is cached in emptyLayout; the first inflate is already visible.
            if (emptyLayout == null) {
                ViewStub viewStub = findViewById(R.id.empty_tip);
                if (viewStub != null) {
                    View content = viewStub.inflate();
                    emptyLayout = content.findViewById(R.id.empty_layout);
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

    /**
     * Intent extra key; any non-empty value starts the screen in upload mode.
     */
    public static String EXTRA_FROM = "from_upload";

    @Override
    public void delete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage( "\t\t" + getString(R.string.delete_confirm));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();

            // The progress maximum of 100 matches the maximum used by onDeleteProgress.
            beginLoading(getString(R.string.deleting), 100);
            // The whole list is handed over; progress and the result come back through
            // onDeleteProgress and onDeleteOver.
            mPresenter.delete(otherDataList);

        });
        builder.create().show();
    }

    @Override
    public void onDeleteProgress(int progress) {
        // Wrapped in runOnUiThread so the presenter can report progress from any thread.
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long totalDeletedCount, List<String> failedList) {
        runOnUiThread(() -> {
            // totalDeletedCount is shown through Formatter.formatFileSize in the finish message
            // before the list is refreshed.
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(totalDeletedCount));

            refreshList();
        });
    }

    /**
     * Number of checked rows; reset to 0 when selection mode ends, set to the row count by
     * select-all, and checked before upload or delete.
     */
    private int mSelectNum = 0;

    @Override
    public void choose() {
        // Guards the delayed call posted from initUi, which may run before the presenter exists.
        if (mPresenter == null) {
            return;
        }
        View mChooseLayout = findViewById(R.id.select_layout);
        if (mChooseLayout.getVisibility() == View.VISIBLE) {
            mChooseLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.upload_layout).setVisibility(View.INVISIBLE);

            View v = findViewById(R.id.delete_layout);
            // In upload mode delete stays GONE; otherwise INVISIBLE keeps its space in the bottom
            // bar so the other buttons do not shift.
            if (isFromUpload) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }

            // Leaving selection mode clears every row's select flag and the counter, so the next
            // session starts with nothing selected.
            mPresenter.updateAllSelectStatus(otherDataList, false);
            mSelectNum = 0;
            mAdapter.setSelectStatus(false);

        } else {
            mChooseLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);

            View v = findViewById(R.id.delete_layout);
            if (isFromUpload) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }

            mAdapter.setSelectStatus(true);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_layout: {
                choose();
                break;
            }

            case R.id.select_layout: {
                chooseAll();
                break;
            }

            case R.id.upload_layout: {
                // Both upload and delete refuse to start when nothing is counted as selected.
                if (mSelectNum <= 0) {
                    Toasty.warning(OtherActivity.this, R.string.non_select, Toast.LENGTH_SHORT).show();

                } else {
                    uploadFile();
                }
                break;
            }

            case R.id.delete_layout: {
                if (mSelectNum <= 0) {
                    Toasty.warning(OtherActivity.this, R.string.non_select, Toast.LENGTH_SHORT).show();

                } else {
                    delete();
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void chooseAll() {
        super.chooseAll();

        // Select-all toggles: e.g. with 5 rows and 2 selected it selects all and sets the count to
        // 5; pressed again with 5 of 5 it clears all and sets 0.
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
