/*
 * Lists the user's backed-up documents page by page, lets the user search them, and in a selection
 * mode restores or deletes the chosen ones. Pages are requested through presenter.getBackupFile or
 * docPresenter.search with an offset equal to the rows already held. The list callback
 * onBackupFileList appends each page to mList and decides whether more can be loaded, while
 * keyWord records which of the two sources the load-more path continues. Restore progress arrives
 * either as per-file onRecoverOne callbacks counted against selectNum, or as DownloadProgressEvent
 * and RecoverDocFileFinishEvent delivered on the main thread through EventBus, which is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tencent.cos.xml.utils.StringUtils;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.cloud.adapter.CloudDocAdapter;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverDocFileFinishEvent;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudDocPresenter;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudPresenter;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDocActivity extends BaseActivity implements Cloud2View, View.OnClickListener, BaseListAdapter.onInternalClickListener {

    private static final String TAG = CloudDocActivity.class.getSimpleName();
    /**
     * presenter serves the plain backup listing; docPresenter handles search, counting and
     * changing selections, restore and delete, and is the only one given onDestroy.
     */
    private final CloudPresenter presenter = new CloudPresenter(this);
    private final CloudDocPresenter docPresenter = new CloudDocPresenter(this);
    private CloudDocAdapter mAdapter;
    private ArrayList<BackupFileRet.DataBean> mList;
    protected TwinklingRefreshLayout refreshLayout;
    protected View mediaLayout;
    protected View mediaLine;
    private View emptyLayout;
    protected View mLoadingLayout;
    /**
     * Rows per request; a returned page shorter than this ends paging, for example 12 rows back
     * from a request for 30 disables load-more.
     */
    private final int PAGE_SIZE = 30;
    /**
     * Number of files in the current batch restore, fixed when it starts; consumeNum counts
     * onRecoverOne callbacks against it, so with 4 selected the third callback shows 3 of 4.
     */
    private int selectNum;
    private int consumeNum;
    /**
     * Current search text; null or empty means load-more continues the plain listing instead of
     * the search.
     */
    private String keyWord;
    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_doc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Needed for the two onEvent subscribers below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, so new rows only come from the bottom load-more, which appends
        // the next page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true); //自动加载
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onLoadMoreData();
            }
        });
        initUi();
        // The first page starts at offset 0, newest modification first.
        presenter.getBackupFile(3, PAGE_SIZE, 0, SortType.BY_LAST_MODIFIED_DES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // searchView is already found here because initUi ran in onCreate.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MyLog.d(TAG, "onQueryTextSubmit: " + query);
                // Submitting only logs; the list already follows every text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MyLog.d(TAG, "onQueryTextChange: " + newText);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                mLoadingLayout.setVisibility(View.VISIBLE);
                // Any query change drops the rows already loaded, and the pages still on their way,
                // so results from search and from the plain list never mix.
                presenter.cancelBackupFile();
                docPresenter.cancelSearch();
                mList.clear();
                mAdapter.notifyDataSetChanged();
                // Non-empty text starts a fresh search at offset 0; empty text returns to the full
                // listing, also from offset 0.
                if (!StringUtils.isEmpty(newText)) {
                    keyWord = newText;
                    docPresenter.search(PAGE_SIZE, 0, newText);

                } else {
                    keyWord = null;
                    presenter.getBackupFile(3, PAGE_SIZE, 0, SortType.BY_LAST_MODIFIED_DES);
                }
                return true;
            }
        });
        searchView.setVoiceSearch(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        docPresenter.onDestroy();
    }

    private void initUi() {
        searchView = findViewById(R.id.search_view);
        // Hides the search view's own up and clear buttons.
        searchView.findViewById(R.id.action_up_btn).setVisibility(View.GONE);
        searchView.findViewById(R.id.action_empty_btn).setVisibility(View.GONE);
        ListView list = findViewById(R.id.doc_list_view);
        mAdapter = new CloudDocAdapter(this);
        mList = new ArrayList<>();
        mAdapter.setList(mList);
        list.setAdapter(mAdapter);
        // Taps on a row's root_layout reach onClickListener with that row's position.
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mediaLine = findViewById(R.id.bottom_line);
        mediaLayout = findViewById(R.id.bottom_layout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recover_layout:
                // This local shadows the field, which is only overwritten once the selection is
                // known to be non-empty, so the progress total matches the batch.
                int selectNum = docPresenter.countSelect(mAdapter.getList());
                if (selectNum > 0) {
                    this.selectNum = selectNum;
                    consumeNum = 0;
                    beginLoading(getString(R.string.restoring), selectNum);
                    // The whole list is passed; which rows are restored is left to docPresenter.
                    docPresenter.recover(mList);
                } else {
                    Toasty.warning(this, R.string.non_select, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.select_layout:
                chooseAll();
                break;
            case R.id.delete_layout:
                if (docPresenter.countSelect(mAdapter.getList()) > 0) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);

                    builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                    builder.setTitle(R.string.tip);

                    builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                        dialog.dismiss();
                        // Deletion happens only after confirming; onDeleteFinish then clears the
                        // selections.
                        docPresenter.delete(mAdapter.getList());
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                } else {
                    Toasty.warning(this, R.string.non_select, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_layout:
                choose();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackupFileList(BackupFileRet backupFileRet) {
        for (BackupFileRet.DataBean dataBean : backupFileRet.getData()) {
            // An item counts as restored when a file already exists at its local path, for example
            // a document downloaded earlier.
            dataBean.setRecover(new File(dataBean.getLocalPath()).exists());
        }
        mList.addAll(backupFileRet.getData());
        mAdapter.notifyDataSetChanged();
        mLoadingLayout.setVisibility(View.GONE);
        // A short page means there are no further rows to page through for this query.
        if (backupFileRet.getData().size() < PAGE_SIZE) {
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }
        // Ends the load-more spinner whether or not more pages remain.
        refreshLayout.finishLoadmore();
        refreshList();
    }

    @Override
    public void onDeleteFinish() {
        resetStatus();
    }

    @Override
    public void onRecoverOne() {
        // Called once per restored file during a batch restore; the dialog text shows consumeNum
        // of selectNum.
        consumeNum++;
        loadingNum(getString(R.string.restoring), consumeNum, selectNum);
    }

    @Override
    public void onRecoverFinish() {
        loadingOver(getString(R.string.restore_success));
        resetStatus();
    }

    @Override
    public void chooseAll() {
        // Toggles: when every row is already selected all are cleared, otherwise all become
        // selected; with 5 rows and 3 selected, all 5 end up selected.
        if (docPresenter.countSelect(mAdapter.getList()) == mAdapter.getCount()) {
            docPresenter.updateAllStatus(mAdapter.getList(), false);
        } else {
            docPresenter.updateAllStatus(mAdapter.getList(), true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every row's selection, then calls choose(), which flips the selection mode; after a
     * delete or restore started from selection mode this leaves that mode.
     */
    public void resetStatus() {
        for (BackupFileRet.DataBean dataBean : mList) {
            dataBean.setSelect(false);
        }
        choose();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        mAdapter.notifyDataSetChanged();
        // With rows, the bottom action bar shows and any empty tip hides; without rows, the
        // loading view hides and the empty tip appears.
        if (mList.size() > 0) {
            mediaLine.setVisibility(View.VISIBLE);
            mediaLayout.setVisibility(View.VISIBLE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            if (emptyLayout == null) {
                // A ViewStub can only be inflated once and leaves the hierarchy afterwards, so the
                // inflated layout is kept in emptyLayout and later only its visibility changes.
                ViewStub tipStub = findViewById(R.id.empty_tip);
                if (tipStub != null) {
                    emptyLayout = tipStub.inflate().findViewById(R.id.empty_layout);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            mediaLine.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void choose() {
        View selectBtn = findViewById(R.id.select_layout);
        // The select button's visibility doubles as the selection-mode flag; INVISIBLE keeps the
        // bar's layout space while the buttons are hidden.
        if (selectBtn.getVisibility() == View.VISIBLE) {
            selectBtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.INVISIBLE);
            mAdapter.setSelectStatus(false);
        } else {
            selectBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            mAdapter.setSelectStatus(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onLoadMoreData() {
        // The offset is the number of rows already held, so with 60 rows loaded the next request
        // asks for rows from 60 onward.
        if (TextUtils.isEmpty(keyWord)) {
            presenter.getBackupFile(3, PAGE_SIZE, mList.size(), SortType.BY_LAST_MODIFIED_DES);
        } else {
            docPresenter.search(PAGE_SIZE, mList.size(), keyWord);
        }
    }

    @Override
    public void onClickListener(View v, View child, Integer position, Object model) {
        // Ignores taps on positions past the end of mList.
        if (position >= mList.size()) return;
        BackupFileRet.DataBean dataBean = mList.get(position);
        // In selection mode a tap toggles that row; otherwise it opens the local copy or, if none
        // exists, restores that single file from its cloud path.
        if (mAdapter.isSelectStatus()) {
            if (child.getId() == R.id.root_layout) {
                dataBean.setSelect(!dataBean.isSelect());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (new File(dataBean.getLocalPath()).exists()) {
                FileUtils.openFile(this, dataBean.getLocalPath());
            } else {
                // The progress dialog starts at 50 of 100 until DownloadProgressEvent updates it.
                beginLoading(getString(R.string.restoring), 100);
                loadingNum(getString(R.string.restoring), 50, 100);
                docPresenter.recover(dataBean.getCloudPath(), dataBean.getLocalPath());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DownloadProgressEvent event) {
        // Progress is shown out of 100.
        loadingNum(getString(R.string.restoring), event.getProgress(), 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RecoverDocFileFinishEvent event) {
        // Ends a single-file restore: closes the progress view, marks rows whose local path equals
        // the event path as restored, clears every selection and opens the file.
        closeProgressLoading();
        for (BackupFileRet.DataBean dataBean : mList) {
            if (event.getPath().equals(dataBean.getLocalPath())) {
                dataBean.setRecover(true);
            }
            dataBean.setSelect(false);
        }
        mAdapter.notifyDataSetChanged();
        CommonUtils.openFile(MyApplication.getContext(), new File(event.getPath()));
    }

    @Override
    public void onBackPress() {
        // Back first leaves selection mode, then closes an open search and reloads the full list
        // from offset 0, and only otherwise closes the screen.
        if (mAdapter.isSelectStatus()) {
            choose();
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            presenter.cancelBackupFile();
            docPresenter.cancelSearch();
            // Rows are cleared before the reload so the first page replaces the search results
            // instead of adding to them.
            mList.clear();
            refreshList();
            presenter.getBackupFile(3, PAGE_SIZE, 0, SortType.BY_LAST_MODIFIED_DES);
        } else {
            finish();
        }
    }

}
