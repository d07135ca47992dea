/*
 * Shows a static, shared list of GridBean items in a sticky-header grid and runs batch actions on
 * the selected items. onCreate reads the title, media type and data source from the launching
 * Intent, builds a GridPresenter, and sorts any list already passed in through setSourceBean.
 * refreshView redraws the grid and builds the adapter through updateSource on its first call. Menu
 * taps go through onClick, which collects the selection through the presenter and passes it to
 * hooks that subclasses override, such as onDeleteItems or onUploadItems. choose switches
 * selection mode and changes which menu entries show, based on the data source string. Most blocks
 * here that touch the list synchronize on the list object itself.
 */
package com.talnovex.CleanSpirit.module.grid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.grid.adpter.GridAdapter;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.grid.presenter.GridPresenter;
import com.talnovex.CleanSpirit.module.image.bean.CleanSkipImageEvent;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册、文件列表的网格展示页面
 *
 *      gridView--用于展示当前列表的内容
 *      菜单栏--排序、全选、删除、另存为、上传、恢复等批量操作
 */
public abstract class BaseGridViewActivity extends BaseActivity implements View.OnClickListener, GridView {
    private static final String TAG = BaseGridViewActivity.class.toString();
    /**
     * App id passed to the SDK factory and to registration in onCreate, before checkLogin sends
     * any login request.
     */
    private static final String WX_ID = "YOUR_WECHAT_APP_ID";

    public static String EXTRA_TITLE = "extra_title";
    public static String EXTRA_TYPE = "media_type";
    /**
     * Intent extra that names the data source; the code branches on "local", "compress" and "net",
     * and treats any other value, null included, as a further source.
     */
    public static String EXTRA_SOURCE = "date_source";

    // 当前排序方式，默认按大小降序排列
    protected SortType sortType = SortType.BY_SIZE_DES;
    /**
     * Static, so every instance and the static setSourceBean share one list, and it can be filled
     * before the activity starts; onDestroy clears it, which also empties it for any other live
     * instance.
     */
    protected final static List<GridBean> gridBeanList = new Vector<>();
    private StickyGridHeadersGridView gridView;
    protected GridAdapter gridAdapter;
    // 加载中的提示布局
    protected View mLoadingLayout;
    // 媒体栏
    protected View mediaLayout, mediaLine;
    /**
     * Used only for load-more paging; pull-to-refresh is turned off in onCreate.
     */
    protected TwinklingRefreshLayout refreshLayout;
    // 无数据的提示
    private ViewStub emptyStub;
    // 当前排序方式的图标
    private ImageView sortIcon;
    // 当前排序方式的文字
    private TextView sortTypeText;
    /**
     * Built in onCreate with the media type; it sorts the list, counts the selected items,
     * collects them and selects them all.
     */
    protected GridPresenter gridPresenter;
    /**
     * Comes from the Intent; it is also compared against a string resource and fixed album names
     * to choose upload and save behaviour.
     */
    protected String title;
    /**
     * Kept so that finishLoading can dismiss the dialog that showLoading made.
     */
    private LoadingDialog loadingDialog;
    private IWXAPI msgApi;
    /**
     * The "local" default is overwritten in onCreate by the Intent extra, which is null when the
     * extra is missing; a null source then takes the "other source" branches in choose and the
     * resetSortBy path in the sort menu.
     */
    private String dataSource = "local";

    /**
     * Sets up the toolbar, SDK, presenter, views and menu listeners, then registers with EventBus,
     * so the grid can work with whatever setSourceBean put in the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        if (null != actionBar){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
        msgApi = WXAPIFactory.createWXAPI(this, WX_ID, false);
        msgApi.registerApp(WX_ID);
        Intent fromIntent = getIntent();
        String type = fromIntent.getStringExtra(EXTRA_TYPE);
        dataSource = fromIntent.getStringExtra(EXTRA_SOURCE);
        gridPresenter = new GridPresenter(this, type);
        gridView = findViewById(R.id.grid_view);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mediaLine = findViewById(R.id.media_line);
        mediaLayout = findViewById(R.id.media_layout);

        // 菜单
        findViewById(R.id.sort_layout).setOnClickListener(this);
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.upload_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
        sortIcon = findViewById(R.id.sort_icon);
        sortTypeText = findViewById(R.id.sort_type);

        // 注册EventBus服务
        EventBus.getDefault().register(this);

        // sort uses mLoadingLayout, mediaLine, mediaLayout and gridPresenter, so this must come
        // after they are assigned above. A list filled before launch is sorted newest first at
        // once, which also replaces the size-descending default of sortType.
        synchronized (gridBeanList) {
            if (gridBeanList.size() > 0) {
                // 默认为按时间排序
                sort(SortType.BY_LAST_MODIFIED_DES);
            }
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true);
        // Local and compress sources turn load-more off, so onLoadMoreData fires only for other
        // sources.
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

    /**
     * Unregisters from EventBus and empties the shared list, so a later instance starts with
     * nothing unless setSourceBean is called again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册EventBus服务
        EventBus.getDefault().unregister(this);
        synchronized (gridBeanList) {
            gridBeanList.clear();
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, the same as the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 按条件排列数据
     */
    protected void sort(@NonNull SortType sortType) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mediaLine.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
        // Passes the new type and the previous one before updating the field, so the presenter
        // sees both.
        gridPresenter.sort(gridBeanList, sortType, this.sortType);
        this.sortType = sortType;
    }

    /**
     * 刷新图片列表
     */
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
        if (null != gridAdapter) {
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
     * 设置数据
     */
    public static void setSourceBean(List<GridBean> list) {
        synchronized (gridBeanList) {
            gridBeanList.clear();
            gridBeanList.addAll(list);
        }
    }

    /**
     *  设置数据源
     */
    @SuppressWarnings("unused")
    public void updateSource() {
        // 设置吸顶效果
        gridView.setAreHeadersSticky(true);
        synchronized (gridBeanList) {
            gridAdapter = new GridAdapter(this, gridBeanList, dataSource);
        }
        gridView.setAdapter(gridAdapter);
        // 设置滑动选择的监听器
        gridView.setOnScrollSelectListener(position -> {
            synchronized (gridBeanList) {
                // The size check skips positions past the end; on a 5-item list, position 5 is
                // ignored.
                if (null != gridAdapter && gridAdapter.isSelectStatus() && gridBeanList.size() > position) {
                    // 处于可选择状态，选中点击项
                    boolean isSelect = gridBeanList.get(position).isSelect();
                    gridBeanList.get(position).setSelect(!isSelect);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
        // 设置item的点击监听器
        gridView.setOnCustomClickListener(position -> {
            MyLog.d(TAG, "onClickListener "+ position);
            synchronized (gridBeanList) {
                if (null != gridAdapter && gridAdapter.isSelectStatus() && gridBeanList.size() > position) {
                    // 处于可选择状态，选中点击项
                    boolean isSelect = gridBeanList.get(position).isSelect();
                    gridBeanList.get(position).setSelect(!isSelect);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    // 未处于可选择状态，相应为点击查看操作
                    BaseGridViewActivity.this.onItemClick(position, gridBeanList);
                }
            }
        });
        // 设置长按监听器
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            MyLog.d(TAG, "setOnItemLongClickListener "+ position);
            choose();
            // Returning false reports the long press as not consumed.
            return false;
        });
    }

    /**
     * Delete, recover and save need at least one selected item and show a warning toast otherwise.
     * Only delete calls refreshView afterwards. The select entry calls chooseAll without taking
     * the lock.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onDeleteItems(gridPresenter.getSelectList(gridBeanList));
                        refreshView();
                    } else
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_layout:
                choose();
                break;
            case R.id.recover_layout:
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onRecover(gridPresenter.getSelectList(gridBeanList));
                    } else
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.save_layout:
                synchronized (gridBeanList) {
                    if (gridPresenter.countSelect(gridBeanList) > 0) {
                        onSaveItems(gridPresenter.getSelectList(gridBeanList));
                    } else
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.select_layout:
                gridPresenter.chooseAll(gridBeanList);
                break;
            case R.id.sort_layout:
                showSelectSortType();
                break;
            case R.id.upload_layout:
                synchronized (gridBeanList) {
                    int count = gridPresenter.countSelect(gridBeanList);
                    // When the title matches the image-compression string, the upload goes
                    // straight to onUploadItems with the presenter's selection list, even when
                    // count is 0. It skips login, and the return leaves onClick at once.
                    if (getString(R.string.img_compress).equals(title)) {
                        // 压缩图片上传
                        onUploadItems(gridPresenter.getSelectList(gridBeanList));
                        return;
                    }
                    // Other titles need at least one selected item before the login check runs.
                    if (count > 0) {
                        checkLogin();
                    } else
                        Toasty.warning(this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored open_id from the app_setting database; an empty or null value counts as
     * logged out, and a confirm dialog appears. If confirmed and the client app is installed, it
     * sends a userinfo-scope auth request and shows a loading dialog whose callback uploads on
     * success or shows a bind-failure toast. If an id is already stored, it uploads directly.
     */
    private void checkLogin() {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        if (TextUtils.isEmpty(openId)) {
            // 请求登录
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.login_tip));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                dialog.dismiss();
                if (msgApi.isWXAppInstalled()) {
                    // 发送登录的请求
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this, (loginResult) -> {
                        if (loginResult) {
                            // 登录成功后上传
                            onUploadItems(gridPresenter.getSelectList(gridBeanList));
                        } else {
                            Toasty.error(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    loadBuilder.setTitle(R.string.loading);
                    // Showing a dialog on a finishing activity can throw a BadTokenException, so
                    // the dialog is skipped then.
                    if (!isFinishing())
                        loadBuilder.create().show();
                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } else {
            onUploadItems(gridPresenter.getSelectList(gridBeanList));
        }
    }

    /**
     * 切换多选状态并更新底部菜单
     */
    @Override
    public void choose() {
        if (null == gridAdapter)
            return;
        // 转换选择(多选)状态
        gridAdapter.setSelectStatus(!gridAdapter.isSelectStatus());
        View selectLayout = findViewById(R.id.select_layout);
        // 根据当前状态切换菜单布局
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
                // 其他数据源
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
                findViewById(R.id.delete_layout).setVisibility(View.GONE);
            }
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            if ("local".equals(dataSource)) {
                View view = findViewById(R.id.save_layout);
                // Save stays hidden for the three fixed album titles and shows for any other local
                // title.
                if (!"相机".equals(title) && !"相册".equals(title) && !"手机相册".equals(title))
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
            } else if ("net".equals(dataSource)) {
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.GONE);
                findViewById(R.id.recover_layout).setVisibility(View.VISIBLE);
            } else {
                // 其他数据源
                findViewById(R.id.save_layout).setVisibility(View.GONE);
                findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.recover_layout).setVisibility(View.GONE);
                findViewById(R.id.delete_layout).setVisibility(View.GONE);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 显示排序方式的选择菜单
     */
    private void showSelectSortType() {
        if (null == gridAdapter)
            return;
        // 首先取消选择状态，再打开排序菜单
        if (gridAdapter.isSelectStatus()) {
            choose();
        }
        final ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
        String sortTimeIdsc = getString(R.string.sort_by_time_descending);
        if (sortType == SortType.BY_LAST_MODIFIED_DES)
            sortTimeIdsc = getString(R.string.sort_by_time_descending) + getString(R.string.current_order);
        mMenuItems.add(new DialogMenuItem(sortTimeIdsc, R.mipmap.ic_sort_by_time_des));
        String sortTimeAsc = getString(R.string.sort_by_time_ascending);
        if (sortType == SortType.BY_LAST_MODIFIED_ASC) {
            sortTimeAsc = getString(R.string.sort_by_time_ascending) + getString(R.string.current_order);
        }
        mMenuItems.add(new DialogMenuItem(sortTimeAsc,R.mipmap.ic_sort_by_time_asc));
        String sortSizeDes = getString(R.string.sort_descending_by_size);
        if (sortType == SortType.BY_SIZE_DES)
            sortSizeDes = getString(R.string.sort_descending_by_size) + getString(R.string.current_order);
        mMenuItems.add(new DialogMenuItem(sortSizeDes, R.mipmap.ic_sort_by_size_des));
        String sortSizeAsc = getString(R.string.sort_ascending_by_size);
        if (sortType == SortType.BY_SIZE_ASC)
            sortSizeAsc = getString(R.string.sort_ascending_by_size) + getString(R.string.current_order);
        mMenuItems.add(new DialogMenuItem(sortSizeAsc, R.mipmap.ic_sort_by_size_asc));

        final NormalListDialog dialog = new NormalListDialog(this, mMenuItems);
        dialog.cornerRadius(0).titleTextSize_SP(16).itemTextSize(14)
        ;
        dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
        dialog.title(getString(R.string.select_short_method)).show();
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            dialog.dismiss();
            // Entries are told apart by their icon resource id; each of the four icons maps to
            // exactly one SortType.
            switch (mMenuItems.get(position).mResId) {
                case R.mipmap.ic_sort_by_time_des:
                    if (sortType != SortType.BY_LAST_MODIFIED_DES) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource))
                            BaseGridViewActivity.this.sort(SortType.BY_LAST_MODIFIED_DES);
                        else
                            BaseGridViewActivity.this.resetSortBy(SortType.BY_LAST_MODIFIED_DES);
                        BaseGridViewActivity.this.sortTypeText.setText(getString(R.string.time_desc));
                        BaseGridViewActivity.this.sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_des);
                    }
                    break;
                case R.mipmap.ic_sort_by_time_asc:
                    if (sortType != SortType.BY_LAST_MODIFIED_ASC) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource))
                            BaseGridViewActivity.this.sort(SortType.BY_LAST_MODIFIED_ASC);
                        else
                            BaseGridViewActivity.this.resetSortBy(SortType.BY_LAST_MODIFIED_ASC);
                        BaseGridViewActivity.this.sortTypeText.setText(getString(R.string.time_asc));
                        BaseGridViewActivity.this.sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_asc);
                    }
                    break;
                case R.mipmap.ic_sort_by_size_des:
                    if (sortType != SortType.BY_SIZE_DES) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource))
                            BaseGridViewActivity.this.sort(SortType.BY_SIZE_DES);
                        else
                            BaseGridViewActivity.this.resetSortBy(SortType.BY_SIZE_DES);
                        BaseGridViewActivity.this.sortTypeText.setText(getString(R.string.size_descending));
                        BaseGridViewActivity.this.sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_des);
                    }
                    break;
                case R.mipmap.ic_sort_by_size_asc:
                    if (sortType != SortType.BY_SIZE_ASC) {
                        if ("local".equals(dataSource) || "compress".equals(dataSource))
                            BaseGridViewActivity.this.sort(SortType.BY_SIZE_ASC);
                        else
                            BaseGridViewActivity.this.resetSortBy(SortType.BY_SIZE_ASC);
                        BaseGridViewActivity.this.sortTypeText.setText(getString(R.string.size_ascending));
                        BaseGridViewActivity.this.sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_asc);
                    }
                    break;
            }
        });
    }

    /**
     * 子类可根据实际需要进行重写
     * @param sort 要排列的顺序
     */
    protected void resetSortBy(SortType sort) {
        sortType = sort;
    }

    /**
     * Clears every select flag, then calls choose. choose switches modes, so called from selection
     * mode it returns to browsing. choose returns early without an adapter, and the notify below
     * is skipped in the same case.
     */
    public void resetStatus() {
        synchronized (gridBeanList) {
            for (GridBean bean : gridBeanList) {
                bean.setSelect(false);
            }
            BaseGridViewActivity.this.choose();
            if (null != gridAdapter)
                gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 子类，点击展示的页面重写此方法
     * @param position 要展示条目的位置
     * @param list 数据源
     */
    public void onItemClick(int position, List<GridBean> list) {
    }

    /**
     * 删除文件项
     * @param list 取到的选中项
     */
    public void onDeleteItems(List<GridBean> list) {}

    /**
     * 另存为文件项
     * @param list 取到的选中项
     */
    public void onSaveItems(List<GridBean> list) {}

    /**
     * 上传选中图片
     * @param list 取到的选中项
     */
    public void onUploadItems(List<GridBean> list) {}

    /**
     * 回收条目
     * @param list 取到的选中项
     */
    public void onRecover(List<GridBean> list) {}

    /**
     * 加载更多
     */
    public void onLoadMoreData() {}

    /**
     * In selection mode, back clears the selection and returns to browsing instead of closing.
     */
    @Override
    public void onBackPress() {
        // 在选择状态下执行取消操作
        if (null != gridAdapter && gridAdapter.isSelectStatus()) {
            resetStatus();
        } else
            finish();
    }

    /**
     * EventBus delivers this on the main thread, so the toast can be shown directly; the count is
     * put in front of the recycle-bin message.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanSkipImageEvent event) {
        Toasty.warning(this, event.getCount()+getString(R.string.move_recycle_bin), Toast.LENGTH_SHORT).show();
    }

    /**
     * After the superclass handling, closes the page once the shared list is empty.
     */
    @Override
    public void onCleanOverOk() {
        super.onCleanOverOk();
        if (gridBeanList.size() == 0) {
            finish();
        }
    }

    /**
     * Builds a loading dialog that the user cannot cancel; pair it with finishLoading.
     */
    protected void showLoading() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this,null);
        builder.setTitle(R.string.loading);
        loadingDialog = builder.create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The null check makes this harmless when nothing is showing, and clearing the field lets
     * repeat calls skip it.
     */
    protected void finishLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
