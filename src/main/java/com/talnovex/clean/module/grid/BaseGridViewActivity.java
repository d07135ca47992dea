/*
 * Shows a grid of media items with sticky headers and a bottom bar for sorting, selecting and
 * acting on the selected items. The items live in one static list that every instance shares.
 * setSourceBean fills that list, the presenter reorders it, and an adapter draws it; the adapter
 * is built on the first refreshView and only notified after that. A long press or the menu button
 * turns select mode on or off. The dataSource extra decides which action buttons show and whether
 * a sort runs here or is only recorded. Subclasses fill in the empty hooks at the end to delete,
 * save, upload, recover, open or load items.
 */
package com.talnovex.clean.module.grid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.grid.adpter.GridAdapter;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.grid.presenter.GridPresenter;
import com.talnovex.clean.module.image.bean.CleanSkipImageEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片列表
 */
public abstract class BaseGridViewActivity extends BaseActivity implements View.OnClickListener, GridView {

    private final static String TAG = BaseGridViewActivity.class.toString();
    public static String EXTRA_TITLE = "extra_title";
    public static String EXTRA_TYPE = "media_type";
    /**
     * The code compares this extra with "local", "net" and "compress". Any other value, including
     * null, matches none of the tests and falls to each else branch.
     */
    public static String EXTRA_SOURCE = "date_source"; //local/net/compress

    /**
     * The list is static, so it outlives any one screen and every instance sees the same items.
     * Vector locks each single call, but steps that span calls, such as a size check followed by a
     * get, take the list's own monitor explicitly.
     */
    protected final static List<GridBean> gridBeanList = new Vector<>();
    private StickyGridHeadersGridView gridView;
    protected GridAdapter gridAdapter;
    protected View mediaLine;
    protected View mediaLayout;
    protected View mLoadingLayout;
    private ImageView sortIcon;
    private TextView sortTypeText;
    protected GridPresenter gridPresenter;
    protected String title;
    /**
     * This starting order stays only if the list is empty at creation; otherwise onCreate sorts by
     * newest first and this field changes with it.
     */
    protected SortType sortType = SortType.BY_SIZE_DES;
    protected TwinklingRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private ViewStub emptyStub;
    /**
     * onCreate overwrites this with the intent extra, which can be null.
     */
    private String dataSource = "local";
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
        // The client is registered here so checkLogin can later test whether the app is installed
        // and send a SendAuth request through it.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        String mediaType = getIntent().getStringExtra(EXTRA_TYPE);
        dataSource = getIntent().getStringExtra(EXTRA_SOURCE);
        gridPresenter = new GridPresenter(this, mediaType);
        gridView = findViewById(R.id.grid_view);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mediaLine = findViewById(R.id.media_line);
        mediaLayout = findViewById(R.id.media_layout);
        findViewById(R.id.sort_layout).setOnClickListener(this);
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.upload_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
        sortIcon = findViewById(R.id.sort_icon);
        sortTypeText = findViewById(R.id.sort_type);
        // Registered before any event can be needed, and unregistered in onDestroy so each
        // creation pairs with one release.
        EventBus.getDefault().register(this);
        // The list can already hold items, either set through setSourceBean before launch or kept
        // across a rotation because it is static. In that case it is sorted newest first at once,
        // and sort() also records that order in sortType.
        synchronized (gridBeanList) {
            if (gridBeanList.size() > 0) {
                sort(SortType.BY_LAST_MODIFIED_DES);
            }
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is always off. Load-more is switched off for "local" and "compress", so
        // onLoadMoreData is reached only for other sources.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true);
        if ("local".equals(dataSource) || "compress".equals(dataSource)) {
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setAutoLoadMore(false);
        }
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onLoadMoreData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Because the list is static, clearing it here also clears it for any other live instance
        // of this activity. A recreated screen (rotation) keeps it.
        if (!isChangingConfigurations()) {
            synchronized (gridBeanList) {
                gridBeanList.clear();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The loading layout is shown and the bars are hidden before the presenter runs; only
     * refreshView hides the loader again. The presenter receives both the new order and the old
     * one, so sortType must be updated after the call and not before.
     */
    protected void sort(SortType newSortType) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mediaLine.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
        gridPresenter.sort(gridBeanList, newSortType, sortType);
        sortType = newSortType;
    }

    @Override
    public void refreshView() {
        mLoadingLayout.setVisibility(View.GONE);
        if (gridBeanList.size() > 0) {
            mediaLine.setVisibility(View.VISIBLE);
            mediaLayout.setVisibility(View.VISIBLE);
        } else {
            mediaLine.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        } else {
            updateSource();
        }
        if (gridBeanList.size() == 0 && emptyStub == null) {
            try {
                emptyStub = findViewById(R.id.empty_tip);
                emptyStub.inflate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The contents are replaced under the lock instead of the reference, because the field is
     * final and the adapter was built on this same list object. Passing an empty list leaves the
     * grid with nothing to show.
     */
    public static void setSourceBean(List<GridBean> list) {
        synchronized (gridBeanList) {
            gridBeanList.clear();
            gridBeanList.addAll(list);
        }
    }

    /**
     * A new adapter is built on the shared list, and the grid's three listeners are wired to it.
     */
    public void updateSource() {
        gridView.setAreHeadersSticky(true);
        synchronized (gridBeanList) {
            gridAdapter = new GridAdapter(this, gridBeanList, dataSource);
        }
        gridView.setAdapter(gridAdapter);
        // Drag-selection flips one item only while select mode is on and the position is inside
        // the list. For example, with 3 items and position 1 unselected, item 1 becomes selected;
        // position 3 is ignored.
        gridView.setOnScrollSelectListener(position -> {
            synchronized (gridBeanList) {
                if (gridAdapter != null && gridAdapter.isSelectStatus()
                        && gridBeanList.size() > position) {
                    boolean singleSelect = gridBeanList.get(position).isSelect();
                    gridBeanList.get(position).setSelect(!singleSelect);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
        // In select mode a tap flips that item's selection. Otherwise it goes to onItemClick,
        // which then runs while this list's monitor is held.
        gridView.setOnCustomClickListener(position -> {
            //单击事件
            MyLog.d(TAG, "onClickListener " + position);
            synchronized (gridBeanList) {
                if (gridAdapter != null && gridAdapter.isSelectStatus()
                        && gridBeanList.size() > position) {
                    boolean singleSelect = gridBeanList.get(position).isSelect();
                    gridBeanList.get(position).setSelect(!singleSelect);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    onItemClick(position, gridBeanList);
                }
            }
        });
        // Returning false reports the long press as not consumed. The toggle still happens through
        // choose().
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            //长按事件
            MyLog.d(TAG, "setOnItemLongClickListener " + position);
            choose();
            return false;
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort_layout: {
                showSelectSortType();
                break;
            }
            case R.id.upload_layout:
                synchronized (gridBeanList) {
                    int selCount = gridPresenter.countSelect(gridBeanList);
                    // When the title equals the img_compress string, the upload hook runs straight
                    // away with the selection, even an empty one. Any other title needs a
                    // selection and then a login check.
                    if (getString(R.string.img_compress).equals(title)) {
                        onUploadItems(gridPresenter.getSelectList(gridBeanList));
                    } else if (selCount > 0){
                        checkLogin();
                    } else {
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.save_layout: {
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onSaveItems(gridPresenter.getSelectList(gridBeanList));
                    } else {
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            case R.id.recover_layout:
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onRecover(gridPresenter.getSelectList(gridBeanList));
                    } else {
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.delete_layout:
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onDeleteItems(gridPresenter.getSelectList(gridBeanList));
                        // The grid is redrawn as soon as the hook returns. A hook that removes
                        // items from the shared list during the call is therefore reflected at
                        // once.
                        refreshView();
                    } else {
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.select_layout:
                gridPresenter.chooseAll(gridBeanList);
                break;
            case R.id.menu_layout:
                choose();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the stored open_id setting. TextUtils.isEmpty treats both null and "" as "not
     * logged in", which triggers a confirmation dialog; otherwise the upload hook runs at once.
     */
    private void checkLogin() {
        SqLiteProxy sqLiteProxy = SqLiteProxy.instance();
        String result = sqLiteProxy.queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        if (TextUtils.isEmpty(result)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                dialog.dismiss();
                // If the app is installed, an auth request goes out, followed by a loading dialog
                // whose callback receives the login result. The selection is read again when that
                // callback fires, not when the button was pressed. The dialog is shown only if the
                // activity is not finishing.
                if (msgApi.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    LoadingDialog.Builder loading = new LoadingDialog.Builder(this,
                            isLogin -> {
                                if (isLogin){
                                    onUploadItems(gridPresenter.getSelectList(gridBeanList));
                                } else {
                                    Toasty.error(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                    loading.setTitle(R.string.loading);
                    if (!isFinishing()) {
                        loading.create().show();
                    }
                } else {
                    // The application context is used for this toast, not the activity.
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } else {
            onUploadItems(gridPresenter.getSelectList(gridBeanList));
        }
    }

    /**
     * The adapter's select flag is flipped, but the buttons are switched by the current visibility
     * of select_layout. The flag and that visibility must therefore stay in step. Before the first
     * refreshView there is no adapter, so this does nothing.
     */
    @Override
    public void choose() {
        if (gridAdapter == null) {
            return;
        }
        gridAdapter.setSelectStatus(!gridAdapter.isSelectStatus());
        View selectLayout = findViewById(R.id.select_layout);
        if (selectLayout.getVisibility() == View.VISIBLE) {
            selectLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.INVISIBLE);
            if ("local".equals(dataSource)) {
                findViewById(R.id.save_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.upload_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
            } else if ("net".equals(dataSource)) {
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.GONE);
                findViewById(R.id.recover_layout).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
                findViewById(R.id.delete_layout).setVisibility(View.GONE);
            }
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            if ("local".equals(dataSource)) {
                View saveLayout = findViewById(R.id.save_layout);
                // For local data, save is left out when the title matches one of these three fixed
                // titles.
                if ("相机".equals(title) || "相册".equals(title) || "手机相册".equals(title)) {
                    saveLayout.setVisibility(View.GONE);
                } else {
                    saveLayout.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
            } else if ("net".equals(dataSource)) {
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.GONE);
                findViewById(R.id.recover_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
                findViewById(R.id.delete_layout).setVisibility(View.GONE);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Any open select mode is ended first; the items' selection flags are left as they are. Four
     * entries are built in a fixed order, and the active order gets the current_order suffix.
     */
    private void showSelectSortType() {
        if (gridAdapter == null) {
            return;
        }
        if (gridAdapter.isSelectStatus()) {
            choose();
        }
        final ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
        String sortByTimeDesc = getString(R.string.sort_by_time_descending);
        if (sortType == SortType.BY_LAST_MODIFIED_DES) {
            sortByTimeDesc += getString(R.string.current_order);
        }
        mMenuItems.add(new DialogMenuItem(sortByTimeDesc, R.mipmap.ic_sort_by_time_des));
        String sortByTimeAsc = getString(R.string.sort_by_time_ascending);
        if (sortType == SortType.BY_LAST_MODIFIED_ASC) {
            sortByTimeAsc += getString(R.string.current_order);
        }
        mMenuItems.add(new DialogMenuItem(sortByTimeAsc, R.mipmap.ic_sort_by_time_asc));
        String sortByFileSizeDesc = getString(R.string.sort_descending_by_size);
        if (sortType == SortType.BY_SIZE_DES) {
            sortByFileSizeDesc += getString(R.string.current_order);
        }
        mMenuItems.add(new DialogMenuItem(sortByFileSizeDesc, R.mipmap.ic_sort_by_size_des));
        String sortByFileSizeAsc = getString(R.string.sort_ascending_by_size);
        if (sortType == SortType.BY_SIZE_ASC) {
            sortByFileSizeAsc += getString(R.string.current_order);
        }
        mMenuItems.add(new DialogMenuItem(sortByFileSizeAsc, R.mipmap.ic_sort_by_size_asc));
        final NormalListDialog normalListDialog = new NormalListDialog(this, mMenuItems);
        normalListDialog.cornerRadius(0f);
        normalListDialog.titleTextSize_SP(16f).itemTextSize(14f);
        normalListDialog.titleBgColor(getResources().getColor(R.color.indigo_500));
        normalListDialog.title(getString(R.string.select_short_method)).show();
        normalListDialog.setOnOperItemClickL((parent, view, position, id) -> {
            normalListDialog.dismiss();
            // The switch uses each entry's icon id instead of its position, so the order of the
            // menu list does not matter. Picking the order already in use does nothing. For
            // example, with BY_SIZE_DES active and a "net" source, choosing time ascending calls
            // resetSortBy(BY_LAST_MODIFIED_ASC) and then updates the label and icon.
            switch (mMenuItems.get(position).mResId) {
                case R.mipmap.ic_sort_by_size_asc:
                    if (sortType != SortType.BY_SIZE_ASC) {
                        // Only "local" and "compress" reorder the list here; every other source
                        // goes through resetSortBy.
                        if ("local".equals(dataSource) || "compress".equals(dataSource)) {
                            sort(SortType.BY_SIZE_ASC);
                        } else {
                            resetSortBy(SortType.BY_SIZE_ASC);
                        }
                        sortTypeText.setText(getString(R.string.size_ascending));
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_asc);
                    }
                    break;
                case R.mipmap.ic_sort_by_size_des:
                    if (sortType != SortType.BY_SIZE_DES) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource)) {
                            sort(SortType.BY_SIZE_DES);
                        } else {
                            resetSortBy(SortType.BY_SIZE_DES);
                        }
                        sortTypeText.setText(getString(R.string.size_descending));
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_des);
                    }
                    break;
                case R.mipmap.ic_sort_by_time_asc:
                    if (sortType != SortType.BY_LAST_MODIFIED_ASC) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource)) {
                            sort(SortType.BY_LAST_MODIFIED_ASC);
                        } else {
                            resetSortBy(SortType.BY_LAST_MODIFIED_ASC);
                        }
                        sortTypeText.setText(getString(R.string.time_asc));
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_asc);
                    }
                    break;
                case R.mipmap.ic_sort_by_time_des:
                    if (sortType != SortType.BY_LAST_MODIFIED_DES) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource)) {
                            sort(SortType.BY_LAST_MODIFIED_DES);
                        } else {
                            resetSortBy(SortType.BY_LAST_MODIFIED_DES);
                        }
                        sortTypeText.setText(getString(R.string.time_desc));
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_des);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * In this class it only records the order, without touching the list. It is protected, so a
     * subclass can replace it.
     */
    protected void resetSortBy(SortType sort) {
        sortType = sort;
    }

    /**
     * Every item is deselected, and then choose() flips select mode. This method is reached from
     * onBackPress only while select mode is on, so the flip turns it off and hides the action bar
     * buttons.
     */
    public void resetStatus() {
        synchronized (gridBeanList) {
            for (GridBean bean : gridBeanList) {
                bean.setSelect(false);
            }
            choose();
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPress() {
        if (gridAdapter != null && gridAdapter.isSelectStatus()) {
            resetStatus();
        } else {
            finish();
        }
    }

    /**
     * Delivered on the main thread, so the toast can be shown directly. The event's count is
     * placed in front of the move_recycle_bin text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CleanSkipImageEvent event) {
        Toasty.warning(this, event.getCount() + getString(R.string.move_recycle_bin), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCleanOverOk() {
        super.onCleanOverOk();
        if (gridBeanList.size() == 0) {
            finish();
        }
    }

    protected void showLoading() {
        // No result callback is passed. The dialog cannot be cancelled by the user and stays until
        // finishLoading runs.
        LoadingDialog.Builder loading = new LoadingDialog.Builder(this, null);
        loading.setTitle(R.string.loading);
        loadingDialog = loading.create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    protected void finishLoading() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Empty by default. onClick calls it only when at least one item is selected, passes the
     * presenter's selected list, and holds the list lock during the call.
     */
    public void onDeleteItems(List<GridBean> selectBean) {

    }

    public void onSaveItems(List<GridBean> selectBean) {

    }

    /**
     * Empty by default. It is called from onClick while the list lock is held, and from checkLogin
     * without that lock.
     */
    public void onUploadItems(List<GridBean> selectBean) {

    }

    /**
     * Empty by default. It receives the tapped position together with the shared list itself.
     */
    public void onItemClick(int position, List<GridBean> gridBeanList) {

    }

    /**
     * Empty by default. It is reached only through the load-more callback, which is off for
     * "local" and "compress".
     */
    public void onLoadMoreData() {

    }

    /**
     * Empty by default. It is called under the list lock when at least one item is selected.
     */
    public void onRecover(List<GridBean> selectBean) {

    }
}
