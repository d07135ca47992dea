/*
 * Shows the user's backed-up documents as a paged list, with search, multi-select, delete and
 * restore. Pages of backup records are appended to mList, the list the adapter was handed, by
 * onBackupFileList. Load-more asks for the next page using mList.size() as the offset, and keyWord
 * decides whether that request is a search or the plain listing. choose() switches selection mode,
 * with the visibility of select_layout holding that state. Restore progress comes either through
 * onRecoverOne counts for a batch or through EventBus events for a single file, so the bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.talnovex.clean.module.cloud;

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
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.cloud.adapter.CloudDocAdapter;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.bean.RecoverDocFileFinishEvent;
import com.talnovex.clean.module.cloud.presenter.CloudDocPresenter;
import com.talnovex.clean.module.cloud.presenter.CloudPresenter;
import com.talnovex.clean.module.cloud.view.Cloud2View;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.update.model.DownloadProgressEvent;
import com.talnovex.clean.utils.CommonUtils;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDocActivity extends BaseActivity implements Cloud2View, View.OnClickListener, BaseListAdapter.onInternalClickListener {

    private static final String TAG = CloudDocActivity.class.getSimpleName();

    /**
     * Both presenters are built at field initialisation with this activity as their view, so they
     * exist before onCreate runs.
     */
    private final CloudPresenter presenter = new CloudPresenter(this);
    private final CloudDocPresenter docPresenter = new CloudDocPresenter(this);
    private MaterialSearchView searchView;
    protected TwinklingRefreshLayout refreshLayout;
    private View emptyLayout;
    protected View mediaLine, mLoadingLayout, mediaLayout;
    private CloudDocAdapter mAdapter;
    /**
     * The same instance is given to the adapter in initUi and is only cleared or appended in
     * place, never replaced, so the adapter always sees the current rows.
     */
    private ArrayList<BackupFileRet.DataBean> mList;
    /**
     * consumeNum counts restores reported so far and selectNum is the batch size; with 5 selected,
     * the third onRecoverOne shows 3 of 5.
     */
    private int consumeNum;
    private int selectNum;
    /**
     * Null or empty means the plain listing is shown, and that is what onLoadMoreData checks to
     * pick the request.
     */
    private String keyWord;

    /**
     * A returned page with fewer rows than this is taken as the last one, which turns load-more
     * off.
     */
    private final int PAGE_SIZE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_doc);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registration is needed for the two @Subscribe handlers below, which only receive events
        // while registered.
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, so the only gesture that reaches the listener is load-more at
        // the bottom of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onLoadMoreData();
            }
        });
        // initUi has to run before the first request because the result callback appends to mList
        // and touches mAdapter, both created there.
        initUi();
        presenter.getBackupFile(3, PAGE_SIZE, 0, SortType.BY_LAST_MODIFIED_DES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume and replaces the previous one.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MyLog.d(TAG, "onQueryTextSubmit: " + query);
                // Submitting does nothing extra, since onQueryTextChange already starts a search
                // on each change of text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MyLog.d(TAG, "onQueryTextChange: " + newText);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                mLoadingLayout.setVisibility(View.VISIBLE);
                // The list is cleared, and pages still on their way dropped, before the new request
                // so that paging restarts at offset 0. Old rows are not mixed with the new query's
                // results.
                presenter.cancelBackupFile();
                docPresenter.cancelSearch();
                mList.clear();
                mAdapter.notifyDataSetChanged();
                // Empty text brings back the full listing and clears keyWord, so load-more pages
                // the listing again.
                if (!StringUtils.isEmpty(newText)){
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
        // searchView must already have been found by initUi for setMenuItem to bind the search
        // action.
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

    private void initUi(){
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        ListView listView = findViewById(R.id.doc_list_view);
        mAdapter = new CloudDocAdapter(this);
        mList = new ArrayList<>();
        mAdapter.setList(mList);

        listView.setAdapter(mAdapter);
        // Clicks on a row's root_layout are routed to onClickListener with that row's position.
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
        mLoadingLayout = findViewById(R.id.loading_layout);
        // 底部菜单
        mediaLine = findViewById(R.id.bottom_line);
        mediaLayout = findViewById(R.id.bottom_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                // The confirmation dialog appears only when at least one row is selected, and the
                // delete runs only from its positive button; onDeleteFinish then calls
                // resetStatus.
                if (docPresenter.countSelect(mAdapter.getList()) > 0){
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                    builder.setTitle(R.string.tip);
                    builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                        dialog.dismiss();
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
            case R.id.recover_layout:
                // The counters are reset before starting so the progress dialog begins at 0 of
                // recoverNum and onRecoverOne counts up from there.
                int recoverNum = docPresenter.countSelect(mAdapter.getList());
                if (recoverNum > 0) {
                    selectNum = recoverNum;
                    consumeNum = 0;
                    beginLoading(getString(R.string.restoring), recoverNum);
                    docPresenter.recover(mList);
                } else {
                    Toasty.warning(this, R.string.non_select, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.select_layout:
                chooseAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackupFileList(BackupFileRet backupFileRet) {
        // Each row is marked as restored when a file already exists at its local path.
        for (BackupFileRet.DataBean dataBean : backupFileRet.getData()){
            dataBean.setRecover(new File(dataBean.getLocalPath()).exists());
        }
        mList.addAll(backupFileRet.getData());
        mAdapter.notifyDataSetChanged();
        mLoadingLayout.setVisibility(View.GONE);
        // For example, a page of 30 rows keeps load-more on, while a page of 12 turns it off.
        if (backupFileRet.getData().size() < PAGE_SIZE) {
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }
        // This ends the load-more spinner whichever way the flag was set.
        refreshLayout.finishLoadmore();
        refreshList();
    }

    @Override
    public void onDeleteFinish() {
        // Clears every selection and, through choose(), leaves selection mode.
        resetStatus();
    }

    @Override
    public void onRecoverOne() {
        consumeNum++;
        loadingNum(getString(R.string.restoring), consumeNum, selectNum);
    }

    @Override
    public void onRecoverFinish() {
        loadingOver(getString(R.string.restore_success));
        resetStatus();
    }

    /**
     * If every row is selected, all are cleared; otherwise all are selected. With 3 of 5 selected,
     * a press selects all 5, and a second press clears them.
     */
    @Override
    public void chooseAll(){
        if (docPresenter.countSelect(mAdapter.getList()) == mAdapter.getCount()){
            docPresenter.updateAllStatus(mAdapter.getList(), false);
        } else {
            docPresenter.updateAllStatus(mAdapter.getList(), true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * choose() flips the mode each time, so it leaves selection mode only when called while that
     * mode is on, as it is after a delete or restore started from it.
     */
    public void resetStatus(){
        for (BackupFileRet.DataBean dataBean : mList){
            dataBean.setSelect(false);
        }
        choose();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An empty list hides the loading view and the bottom menu and shows the empty tip; a
     * non-empty list does the reverse.
     */
    public void refreshList(){
        mAdapter.notifyDataSetChanged();
        if(mList.size() <= 0){
            mLoadingLayout.setVisibility(View.GONE);
            if (emptyLayout == null) {
                // The stub is inflated only once; after that emptyLayout is kept and only its
                // visibility changes.
                ViewStub emptyViewStub = findViewById(R.id.empty_tip);
                if (emptyViewStub != null) {
                    emptyLayout = emptyViewStub.inflate().findViewById(R.id.empty_layout);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            mediaLine.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
        }else{
            mediaLine.setVisibility(View.VISIBLE);
            mediaLayout.setVisibility(View.VISIBLE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 选择统一接口
     */
    @Override
    public void choose(){
        // The visibility of select_layout is the selection-mode state; INVISIBLE keeps the bottom
        // bar's space reserved.
        View v = findViewById(R.id.select_layout) ;
        if(v.getVisibility() == View.VISIBLE){
            v.setVisibility(View.INVISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.INVISIBLE);
            mAdapter.setSelectStatus(false);
        }else{
            v.setVisibility(View.VISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            mAdapter.setSelectStatus(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The offset is the number of rows already loaded, so after two full pages of 30 the next
     * request starts at 60.
     */
    public void onLoadMoreData(){
        if(TextUtils.isEmpty(keyWord)){
            presenter.getBackupFile(3, PAGE_SIZE, mList.size(), SortType.BY_LAST_MODIFIED_DES);
        } else {
            docPresenter.search(PAGE_SIZE, mList.size(), keyWord);
        }
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // A position outside the current list, possible after it was cleared, is ignored.
        if (position >= mList.size()) {
            return;
        }
        BackupFileRet.DataBean dataBean = mList.get(position);
        // In selection mode a tap toggles that row's selection; otherwise it opens or restores the
        // file.
        if (mAdapter.isSelectStatus()) {
            // 选择操作
            if (v.getId() == R.id.root_layout) {
                dataBean.setSelect(!dataBean.isSelect());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // A file already present at its local path is opened directly; otherwise a single-file
            // restore starts.
            if (new File(dataBean.getLocalPath()).exists()) {
                FileUtils.openFile(this, dataBean.getLocalPath());
            } else {
                // 恢复文件
                beginLoading(getString(R.string.restoring), 100);
                loadingNum(getString(R.string.restoring), 50, 100);
                docPresenter.recover(dataBean.getCloudPath(), dataBean.getLocalPath(), dataBean.getEncryptKey());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent progressEvent){
        // The event's progress is shown out of 100, the same scale set up in onClickListener.
        loadingNum(getString(R.string.restoring), progressEvent.getProgress(), 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecoverDocFileFinishEvent finishEvent){
        // Closes the dialog, marks the rows whose local path equals the event path as restored,
        // and clears every row's selection before opening the restored file.
        closeProgressLoading();
        for (BackupFileRet.DataBean dataBean : mList){
            if (finishEvent.getPath().equals(dataBean.getLocalPath())){
                dataBean.setRecover(true);
            }
            dataBean.setSelect(false);
        }
        mAdapter.notifyDataSetChanged();
        CommonUtils.openFile(MyApplication.getContext(), new File(finishEvent.getPath()));
    }

    @Override
    public void onBackPress() {
        if (mAdapter.isSelectStatus()) {
            choose();
        } else if (searchView.isSearchOpen()){
            searchView.closeSearch();
            // Closing the search drops the filtered rows and reloads the full listing from offset
            // 0; pages still on their way are dropped.
            presenter.cancelBackupFile();
            docPresenter.cancelSearch();
            mList.clear();
            refreshList();
            presenter.getBackupFile(3, PAGE_SIZE, 0, SortType.BY_LAST_MODIFIED_DES);
        } else {
            finish();
        }
    }
}
