/*
 * Browses one storage folder at a time as a paged list and lets the user open, share, save to the
 * gallery, delete or whitelist its entries, while keeping a history so back steps up a level.
 * FileBrowsePresenter does the scanning, paging, size calculation and deleting, and answers
 * through the IView callbacks: onScanFolderOver, onLoadMore, and the beginClean, cleaningNum,
 * cleanOver sequence. EventBus events bring scan progress, per-row folder sizes and image
 * deletions made on other screens. mCurrentPath, storagePath and mLastViewIndex decide where back
 * goes in normal mode; in path-array mode a stack of earlier lists is replayed instead. Whitelist
 * entries live in the white_folder table of "white_folder.db", and AppStatusInfo's cached list is
 * reloaded after each change so rows redraw.
 */
package com.talnovex.clean.module.fileBrowse;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.NormalListDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;
import com.talnovex.clean.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.clean.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.clean.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.clean.module.fileBrowse.presenter.FileBrowsePresenter;
import com.talnovex.clean.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.clean.module.fileBrowse.view.IView;
import com.talnovex.clean.module.image.FullScreenImageActivity;
import com.talnovex.clean.module.image.bean.CleanSkipImageEvent;
import com.talnovex.clean.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.clean.module.video.player.VideoPlayerActivity;
import com.talnovex.clean.utils.CommonUtils;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.CustomProgressDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IView so the presenter can push results here, plus listeners for taps on row
 * sub-views, the bottom bar buttons and the partition radio group.
 */
public class FileBrowseActivity extends AppCompatActivity implements IView, BaseListAdapter.onInternalClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "FileBrowseActivity";
    public static final String EXTRA_ROOT_PATH = "root_path";
    /**
     * When this extra holds a non-empty array, initWithPath puts the screen into non-normal mode
     * instead of opening a folder.
     */
    public static final String EXTRA_PATH_ARRAY = "path_array";
    public static final String EXTRA_ADD_WHITE = "add_white";
    public static final String EXTRA_MOVE_FILE = "move_file";
    private FolderAdapter mAdapter;
    private ListView mListView;

    private String mCurrentPath;
    private FileBrowsePresenter fileBrowsePresenter;
    /**
     * Non-normal history: intoFolder pushes the list being left, and onBackPressed pops it to
     * redraw the previous level; it is only created in initWithPath, so it stays null in normal
     * mode.
     */
    private Stack<List<FolderModel>> mPaths;
    /**
     * Starts true and becomes false only in initWithPath; it decides whether the radio group may
     * show and which back strategy onBackPressed uses.
     */
    private boolean mIsNormal = true;
    private TextView spaceSize;
    private TextView title;
    private RadioGroup radioGroup;
    private TwinklingRefreshLayout refreshLayout;
    private View bottomLayout;
    /**
     * Row whose checkbox menu was opened last; every menu action (delete, share, save, details,
     * whitelist) reads its path and type.
     */
    private FolderModel mChooseModel;
    private View scanView;
    private RelativeLayout.LayoutParams scanViewParams;
    private int screenWidth;
    /**
     * Set from each scan result and reduced by the bytes cleaned in cleanOver, clamped at zero;
     * for example a 500 MB folder after a 120 MB clean shows 380 MB.
     */
    private long currentFolderSize = -1;//当前目录大小
    private boolean fromAddWhite;//是不是从添加白名单而来
    private boolean fromMoveFile;//是不是从移动文件而来，主要是为了隐藏底部菜单
    /**
     * One entry per folder entered by tapping a row, holding the last visible position at that
     * time; an empty stack makes back finish the activity, and updateListView pops an entry to
     * scroll back after returning.
     */
    private Stack<Integer> mLastViewIndex;
    private View mLoadingLayout;
    private CustomProgressDialog.Builder builder;
    private CustomProgressDialog progressDialog;
    /**
     * Inflated lazily the first time a list comes back empty, and only shown or hidden after that.
     */
    private ViewStub emptyStub;
    /**
     * Holds the subscriptions started by saveImage.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();//消费者容器
    /**
     * Root of the partition being shown; titles are made by stripping it from the current path,
     * and back stops once the current path is no longer longer than it.
     */
    private String storagePath = SdCardUtils.getSDCardPath();
    /**
     * True after a back step, so the next list update restores the scroll position; a forward tap
     * into a folder clears it.
     */
    private boolean isBackIntoFolder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        // Views must exist before initData, because intoFolder and updateListView write to the
        // title, list, size text and radio group.
        initUi();
        mLastViewIndex = new Stack<>();
        fileBrowsePresenter = new FileBrowsePresenter(this);
        mAdapter = new FolderAdapter(this);
        // Paired with unregister in onDestroy; every subscriber below runs on the main thread.
        EventBus.getDefault().register(this);
        scanView = findViewById(R.id.scan_view);
        scanView.setVisibility(View.GONE);
        mLoadingLayout = findViewById(R.id.loading_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        // Full screen width in pixels is the length the scan progress bar grows to at 100%.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        scanViewParams = (RelativeLayout.LayoutParams) scanView.getLayoutParams();
        // Runs last, after the presenter, adapter, scan bar, bottom bar and loading layout are
        // assigned, since the list update path touches all of them.
        initData();
        //如果有SD卡，并且是正常模式把AB分区切换显示
        if (SdCardUtils.hasExtSdPath() && mIsNormal) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        // These flags only remove menu items and hide the bottom bar; they are read after initData
        // has already asked for the first list.
        fromAddWhite = getIntent().getBooleanExtra(EXTRA_ADD_WHITE, Boolean.FALSE);
        fromMoveFile = getIntent().getBooleanExtra(EXTRA_MOVE_FILE, Boolean.FALSE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same back logic, so it leaves select mode or steps
        // up one folder instead of always closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    private void initData() {
        // A non-empty path array takes priority over the root path extra.
        String[] pathArr = getIntent().getStringArrayExtra(EXTRA_PATH_ARRAY);
        if (initWithPath(pathArr)) {
            return;
        }
        String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        //传递进来的路径比所在分区的根目录更深，则直接进入该路径
        if (null != rootPath && rootPath.length() > SdCardUtils.rootPath(rootPath).length()) {
            intoFolder(rootPath);
            mCurrentPath = rootPath;
        } else {
            //设置为从跟目录获取内容
            mCurrentPath = SdCardUtils.getSDCardPath();
            intoFolder(mCurrentPath);
        }
        mIsNormal = true;
        // One-time preference flag: the first visit turns it off, and nothing else here reads it.
        if ((boolean) SPUtils.get(getApplicationContext(), "file_delete_tip", true)) {
            SPUtils.put(getApplicationContext(), "file_delete_tip", false);
        }
    }

    /**
     * Looks up the views and wires the click targets; mIsNormal still holds its default true here,
     * so the radio listener depends only on whether an external card exists.
     */
    private void initUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        title = findViewById(R.id.toolbar_title);
        mListView = findViewById(R.id.folder_list);
        spaceSize = findViewById(R.id.space_size);
        radioGroup = findViewById(R.id.radioGroup);

        //只有存在SD卡以及是正常模式的时候，才显示切换分区
        if (SdCardUtils.hasExtSdPath() && mIsNormal) {
            radioGroup.setOnCheckedChangeListener(this);
        }

        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; only load-more at the bottom of the list is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The offset is the number of rows already in the adapter, so the presenter
                // continues after them and the next page arrives in onLoadMore.
                fileBrowsePresenter.loadMoreFolder(mCurrentPath, mAdapter.getCount());
            }

        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioGroupPhone:

                MyLog.d(TAG, "radioGroupPhone");

                //如果上次不是A区，才切换到A区
                if (!storagePath.equals(SdCardUtils.getSDCardPath())) {
                    storagePath = SdCardUtils.getSDCardPath();
                    //把对应的选中的item位置的索引清空
                    mLastViewIndex.clear();
                    if (mPaths != null) {
                        mPaths.clear();
                    }
                    fileBrowsePresenter.setStoragePath(SdCardUtils.getSDCardPath());
                    refreshLayout.setEnableLoadmore(true);
                    fileBrowsePresenter.intoFolder(SdCardUtils.getSDCardPath(), 0);
                    mCurrentPath = SdCardUtils.getSDCardPath();
                }
                break;
            case R.id.radioGroupSd:
                MyLog.d(TAG, "radioGroupSd");
                //如果上次不是B区，才切换到B区
                if (!storagePath.equals(SdCardUtils.getExtSDCardPath())) {
                    storagePath = SdCardUtils.getExtSDCardPath();
                    //把对应的选中的item位置的索引清空
                    mLastViewIndex.clear();
                    if (mPaths != null) {
                        mPaths.clear();
                    }
                    fileBrowsePresenter.setStoragePath(SdCardUtils.getExtSDCardPath());
                    refreshLayout.setEnableLoadmore(true);
                    fileBrowsePresenter.intoFolder(SdCardUtils.getExtSDCardPath(), 0);
                    mCurrentPath = SdCardUtils.getExtSDCardPath();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置下面的那条进度条
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanProgressEvent event) {
        //当前扫描完毕了
        if (event.getProgress() >= 0.99f) {
            //设置不显示进度长度
            scanViewParams.width = 0;
            scanView.setLayoutParams(scanViewParams);
            scanView.setVisibility(View.GONE);
        } else {
            //占据一部分空间
            scanView.setVisibility(View.VISIBLE);
            scanViewParams.width = (int) (screenWidth * event.getProgress());
            scanView.setLayoutParams(scanViewParams);
        }
    }

    /**
     * 显示跳过多少个文件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanSkipImageEvent event) {
        // The count from the event is put in front of the localized message.
        Toasty.warning(FileBrowseActivity.this, event.getCount() + getString(R.string.move_recycle_bin), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void beginClean() {
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(getString(R.string.tip));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setMax(100);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void cleaningNum(int num) {
        // The presenter may report progress from a worker thread, so the builder is updated on the
        // UI thread.
        runOnUiThread(() -> {
            builder.setCurrent(num);
        });
    }

    @Override
    public void cleanOver(long size, List<String> files) {
        currentFolderSize -= size;
        if (currentFolderSize < 0) {
            currentFolderSize = 0;
        }

        Iterator<FolderModel> iterator = mAdapter.getList().iterator();
        while (iterator.hasNext()) {
            FolderModel model = iterator.next();
            if (model.isCheck()) {
                if (files.contains(model.getPath())) {
                    try {
                        // Removing through the iterator is what lets the list be edited while it
                        // is being walked.
                        iterator.remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs for every row, so no check marks survive a clean.
            model.setCheck(false);

        }
        //如果是广播接收者接受到的消息，刷新ui，可以直接调用，但是如果是普通的线程，必须runOnUiThread方法里面才行
        runOnUiThread(() -> {
            //此时刷新ui，显示大小
            spaceSize.setText(Formatter.formatFileSize(currentFolderSize));
            mAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            //提示清理了多少
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("\t\t" + getString(R.string.clean_finish) + Formatter.formatFileSize(size));
            builder.setTitle(R.string.tip);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                //如果当前是勾选界面，则关闭
                if (mAdapter.isSelectStatus()) {
                    choose();
                }
            });
            builder.create().show();
        });
    }

    private boolean initWithPath(String[] pathArr) {
        // Only whether the array is non-empty is checked here; an empty list is shown at once and
        // the history stack starts empty.
        if (null != pathArr && pathArr.length > 0) {
            updateListView(new ArrayList<>(), 0);

            mIsNormal = false;
            mPaths = new Stack<>();
            return true;

        } else {
            return false;
        }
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
        // The presenter is shut down before unsubscribing from events.
        fileBrowsePresenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        //不能超过集合的大小(在刷新了列表停止扫描时候会回调进来， 这个时候position超过集合， 然后会崩掉)
        if (position >= mAdapter.getList().size()) {
            return;
        }
        mChooseModel = mAdapter.getList().get(position);

        final ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
        //如果有多选框的事件
        if (v.getId() == R.id.checkbox) {

            if (mChooseModel.getType() == FileType.FOLDER) {//是文件夹
                // A folder for which isWhitePath holds gets the d_tag removal item. Otherwise,
                // only when inWhitePath is false, it gets the d_tag add item and, when it is not
                // on the external card and this is not the add-white flow, a delete item.
                if (!AppStatusInfo.instance().isWhitePath(mChooseModel.getPath())) {
                    //如果不是白名单或者是子白名单，那么可以添加
                    if (!AppStatusInfo.instance().inWhitePath(mChooseModel.getPath())) {
                        mMenuItems.add(new DialogMenuItem(getString(R.string.add_to_whitelist), R.mipmap.d_tag));
                        if (!SdCardUtils.isExtSDCarFile(mChooseModel.getPath()) && !fromAddWhite) {
                            mMenuItems.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));//添加删除菜单
                        }
                    }
                } else {
                    mMenuItems.add(new DialogMenuItem(getString(R.string.celan_white), R.mipmap.d_tag));
                }
            } else {//是文件
                // Files get share and, when not under a whitelist and not on the external card,
                // delete; the add-white flow shows neither.
                if (!fromAddWhite) {
                    mMenuItems.add(new DialogMenuItem(getString(R.string.share), R.mipmap.d_share));//分享,不能在添加白名单出现
                    if (!AppStatusInfo.instance().inWhitePath(mChooseModel.getPath()) && !SdCardUtils.isExtSDCarFile(mChooseModel.getPath())) {
                        mMenuItems.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));
                    }
                }

            }

            //不是添加包名进来的，并且是图片或者视频的时候，显示保存的按钮
            if (!fromAddWhite && (mChooseModel.getType() == FileType.IMAGE || mChooseModel.getType() == FileType.VIDEO)) {
                mMenuItems.add(new DialogMenuItem(getString(R.string.save_to_album), R.mipmap.d_save));
            }
            // Details is added in every case, so the menu is never empty.
            mMenuItems.add(new DialogMenuItem(getString(R.string.details), R.mipmap.d_detail));
            final NormalListDialog dialog = new NormalListDialog(this, mMenuItems);
            dialog.cornerRadius(3f).titleTextSize_SP(16f).itemTextSize(14F);
            dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
            dialog.title(getString(R.string.choose)).show();
            dialog.setOnOperItemClickL((parent, view, position1, id) -> {
                dialog.dismiss();
                if (null == mChooseModel) {
                    return;
                }
                // Items are matched by icon resource id, which is why both whitelist labels share
                // d_tag.
                switch (mMenuItems.get(position1).mResId) {
                    case R.mipmap.d_delete:
                        //先清空之前的勾选
                        fileBrowsePresenter.unCheckAll(mAdapter.getList());
                        mChooseModel.setCheck(true);
                        beginClean();
                        if (mChooseModel.getType() == FileType.FOLDER) {
                            fileBrowsePresenter.deleteFolder(mChooseModel.getPath());
                        } else {
                            fileBrowsePresenter.deleteFile(mChooseModel.getPath());
                        }
                        break;
                    case R.mipmap.d_detail:
                        showDetail();
                        break;
                    case R.mipmap.d_save:
                        saveImage();
                        break;
                    case R.mipmap.d_share:
                        share();
                        break;
                    case R.mipmap.d_tag:
                        // Add or remove is decided by an exact-path lookup in the table, not by
                        // which label was shown.
                        long res = SqLiteProxy.instance().count("white_folder.db", "select count(1) from white_folder where path=?",
                                new String[]{mChooseModel.getPath()});
                        if (res > 0) {//删除白名单操作
                            deleteWithe();
                        } else {//添加白名单操作
                            addWithe();
                        }
                        break;

                    default:
                        break;
                }
            });
        } else if (v.getId() == R.id.root_layout) {
            //处于选中状态
            if (!mAdapter.isSelectStatus()) {
                onRootLayout(position);
            } else {
                CheckBox checkBox = v.findViewById(R.id.more_check);
                boolean status = !checkBox.isChecked();
                checkBox.setChecked(status);
                mAdapter.getList().get(position).setCheck(status);
            }
        } else if (v.getId() == R.id.more_check) {
            //保存蓝色的选择白名单的勾选
            if (mAdapter.getList().get(position).isCheck()) {
                mAdapter.getList().get(position).setCheck(false);
            } else {
                mAdapter.getList().get(position).setCheck(true);
            }
        }
    }

    private void addWithe() {
        // The first-use tip is shown once, then its preference flag is turned off.
        boolean res = (boolean) SPUtils.get(getApplicationContext(), "ADD_WITH_LIST_TIP2", true);
        if (res) {
            showAddWitheTip();
            SPUtils.put(getApplicationContext(), "ADD_WITH_LIST_TIP2", false);
        }
        // Counts whitelist rows lying under the chosen folder: the escaped path followed by "/%"
        // matches "/a/b/c" for folder "/a/b" but not "/a/bc". A match means children already
        // listed, so the user is asked to replace them.
        long count = SqLiteProxy.instance().count("white_folder.db",
                "select count(1) from white_folder where path like ? escape '\\'",
                new String[]{Cleaner.escapeLike(mChooseModel.getPath()) + "/%"});

        //表明还有路径名称以当前路径开始的白名单，提示
        if (count > 0) {
            showAddWitheConflictTip();
        } else {//直接添加
            File file = new File(mChooseModel.getPath());
            SqLiteProxy.instance().execSql("white_folder.db", "insert into white_folder(path, name) values(?, ?)", new Object[]{mChooseModel.getPath(), file.getName()});

            // Reloads the cached whitelist so the redraw reflects the new entry.
            AppStatusInfo.instance().initWhiteList();
            AppStatusInfo.instance().initWhiteList();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showAddWitheConflictTip() {
        // On confirm, each child entry under the folder is deleted one by one, then the folder
        // itself is inserted and the change committed; cancel leaves the table untouched.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.add_withelist_tip));
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();

            //获得以当前路径开头的数据，然后删除
            List<String> pathList = SqLiteProxy.instance().queryString("white_folder.db",
                    "select path from white_folder where path like ? escape '\\'",
                    new String[]{Cleaner.escapeLike(mChooseModel.getPath()) + "/%"});
            for (String path : pathList) {
                SqLiteProxy.instance().execSql("white_folder.db", "delete from white_folder where path=?", new Object[]{path});
            }

            //添加该名单
            File file = new File(mChooseModel.getPath());
            SqLiteProxy.instance().execSql("white_folder.db", "insert into white_folder(path, name) values(?, ?)", new Object[]{mChooseModel.getPath(), file.getName()});
            SqLiteProxy.instance().commit("white_folder.db");

            AppStatusInfo.instance().initWhiteList();
            mAdapter.notifyDataSetChanged();
        });
        builder.create().show();
    }

    private void deleteWithe() {
        // Removes only the exact path; entries for subfolders are not touched.
        SqLiteProxy.instance().execSql("white_folder.db", "delete from white_folder where path=?", new Object[]{mChooseModel.getPath()});
        SqLiteProxy.instance().commit("white_folder.db");
        AppStatusInfo.instance().initWhiteList();
        mAdapter.notifyDataSetChanged();
    }

    private void showAddWitheTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.file_browd_tip));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void showDetail() {
        // The title is the file name, and the message gives the formatted size followed by the
        // full path.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(new File(mChooseModel.getPath()).getName());
        builder.setMessage(getString(R.string.path_size) + Formatter.formatFileSize(mChooseModel.getSize()) + "\r\n" + getString(R.string.details) + mChooseModel.getPath());
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri uri = Uri.fromFile(new File(mChooseModel.getPath()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(FileBrowseActivity.this, "com.talnovex.CleanSpirit.fileprovider", new File(mChooseModel.getPath()));//通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void saveImage() {
        Observable<String> ob = Observable.create(emitter -> {
            String path = mChooseModel.getPath().replace("file://", "");
            String newPath = "";
            if (mChooseModel.getType() == FileType.IMAGE) {
                newPath = FileUtils.copyImageToGallery(path);//复制图片到相册
            } else if (mChooseModel.getType() == FileType.VIDEO) {
                newPath = FileUtils.copyVideoToGallery(path);//复制视频到相册
            }
            emitter.onNext(newPath);
        });
        Disposable d = ob.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v != null) {
                        ImageUtils.broadcast(MyApplication.getContext(), v);
                        Toasty.info(this, getString(R.string.save_image_ok), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    MyLog.d(TAG, "saveImage");
                });
        // Each save subscription is added to the container that holds them.
        compositeDisposable.add(d);//管理，防止内存泄露
    }

    private void onRootLayout(int position) {
        // FileType.values()[type.ordinal()] yields the same constant as type; the switch picks how
        // the row is opened.
        FileType type = mAdapter.getList().get(position).getType();
        switch (FileType.values()[type.ordinal()]) {
            case FOLDER:
                String path = mAdapter.getList().get(position).getPath();
                // The last visible position is what gets stored, and updateListView later scrolls
                // back to it.
                int firstVisibleItem = mListView.getLastVisiblePosition();
                //保存对应的item位置
                mLastViewIndex.push(firstVisibleItem);
                intoFolder(path);
                mCurrentPath = path;
                // A forward step must not trigger the scroll restore meant for back steps.
                isBackIntoFolder = false;
                break;
            case IMAGE:
                // Builds the list of every image row in display order and finds the tapped one's
                // index among images only; for rows [folder, image, video, image], tapping row 3
                // gives two paths and selectIndex 1.
                ArrayList<String> paths = new ArrayList<>(mAdapter.getCount());
                int selectIndex = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getList().get(i).getType() == FileType.IMAGE) {
                        paths.add("file://" + mAdapter.getList().get(i).getPath());
                        if (i == position) {//需要从所有图片里找到当前的索引
                            selectIndex = paths.size() - 1;
                        }
                    }
                }
                Intent intent = new Intent(this, FullScreenImageActivity.class);
                // The image list goes through a static setter; only the start index travels in the
                // intent.
                FullScreenImageActivity.setImages(paths);
                intent.putExtra("position", selectIndex);
                startActivity(intent);
                break;
            case VIDEO:
                String videoPath = mAdapter.getList().get(position).getPath();
                Intent playIntent = new Intent();
                playIntent.putExtra("video_url", "file://" + videoPath);
                playIntent.setClass(this, VideoPlayerActivity.class);
                startActivity(playIntent);
                break;
            case WORD:
            case XLS:
            case PPT:
            case PDF:
                String openPath = mAdapter.getList().get(position).getPath();
                FileUtils.openFile(this, openPath);
                break;
            default:
                String openPath2 = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(this, new File(openPath2));
                break;
        }
    }

    /**
     * 更新文件夹大小
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event) {

        //把位置对应的ui刷新一遍
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();

        //如果需要更新的文件代码在当前屏幕里面
        if (event.getIndex() >= firstVisibleItem && event.getIndex() <= lastPosition) {
            FolderModel item = mAdapter.getList().get(event.getIndex());
            View view = mListView.getChildAt(event.getIndex() - firstVisibleItem);
            mAdapter.updateListItemUi(view, item, FileBrowseActivity.this);
        }

    }

    /**
     * 文件夹大小计算结束
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event) {
        //扫描结束，则把进度条那一栏给去掉
        scanViewParams.width = 0;
        scanView.setLayoutParams(scanViewParams);
        scanView.setVisibility(View.GONE);
    }

    /**
     * 获得对应路径的数据
     *
     * @param path
     */
    private void intoFolder(String path) {

        //前提是前缀相同
        if (path.length() > storagePath.length()) {
            title.setText(path.substring(storagePath.length() + 1));
            if (!SdCardUtils.hasExtSdPath()) {//如果没有SD卡，则不显示切换AB
                radioGroup.setVisibility(View.GONE);
            }

        } else {
            title.setText(R.string.file_browsing);
            //如果有SD卡并且是正常模式的时候，展示切换AB
            if (SdCardUtils.hasExtSdPath() && mIsNormal) {
                radioGroup.setVisibility(View.VISIBLE);
            }
        }

        if (!mIsNormal) {
            // In non-normal mode the list being left is saved so back can restore it without
            // rescanning.
            mPaths.push(mAdapter.getList());
        }
        spaceSize.setText(R.string.computing);
        // Entering a folder ends select mode and re-enables paging before the first page, at
        // offset 0, is requested.
        mAdapter.setSelectStatus(false);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setEnableLoadmore(true);
        MyLog.d(TAG, "intoFolder: " + path);
        fileBrowsePresenter.intoFolder(path, 0);//从第一项开始加载
    }

    /**
     * 异步线程已经把数据设置好了，只需要显示在list里面就可以了
     *
     * @param list
     * @param foldersize
     */
    private void updateListView(ArrayList<FolderModel> list, long foldersize) {
        // A result with fewer than 30 entries turns load-more off, since no further page is
        // expected.
        if (list.size() < 30) {
            refreshLayout.setEnableLoadmore(false);
        }
        // A fresh adapter is built so check marks and select state from the previous folder do not
        // carry over; it needs the three click targets rewired.
        mAdapter = new FolderAdapter(this);
        mAdapter.setParentFolder(foldersize);
        mAdapter.setList(list);

        currentFolderSize = foldersize;
        spaceSize.setText(Formatter.formatFileSize(foldersize));

        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewClickListener(R.id.checkbox, this);
        mAdapter.setOnInViewClickListener(R.id.more_check, this);
        mListView.setAdapter(mAdapter);
        // Sizes are computed for the new rows and come back as FolderSizeEvent and
        // CalculateFolderOverEvent.
        fileBrowsePresenter.calculateFolderSize(list);

        if (isBackIntoFolder) {
            //自动移动到对应的索引位置
            if (mLastViewIndex.size() > 0) {
                //需要停顿一下，不然有可能没有执行，如果不是对应的位置，不处理
                new Handler().postDelayed(() -> {
                    if (isBackIntoFolder && mLastViewIndex.size() > 0) {
                        // This is the only place entries are popped, so the stack shrinks by one
                        // per back step; an index no longer inside the list is discarded without
                        // scrolling.
                        Integer lastIndex = mLastViewIndex.pop();

                        if (mAdapter.getCount() > lastIndex) {
                            mListView.smoothScrollToPosition(lastIndex);
                        }
                    }
                }, 200);
            }
        }
        refreshLayout.finishLoadmore();
        mLoadingLayout.setVisibility(View.GONE);
        if (mAdapter.getCount() == 0) {
            // A ViewStub can be inflated only once; later calls go through the stub reference,
            // which ViewStub passes on to the inflated view.
            if (emptyStub == null) {
                emptyStub = findViewById(R.id.empty_tip);
                emptyStub.inflate();
            } else {
                emptyStub.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (emptyStub != null) {
                emptyStub.setVisibility(View.GONE);
            }

            //来自于白名单，或者是来自于移动文件，不显示底部按钮
            if (!fromAddWhite && !fromMoveFile) {
                bottomLayout.setVisibility(View.VISIBLE);//展示多选框以及下面的按钮
            }
            //如果有SD卡并且是当前目录是AB区根目录的时候，设置切换可见
            if (SdCardUtils.hasExtSdPath()) {
                // The partition switch only reappears when the current folder is one of the two
                // partition roots.
                if (mCurrentPath.equals(SdCardUtils.getSDCardPath()) || mCurrentPath.equals(SdCardUtils.getExtSDCardPath())) {
                    radioGroup.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * 退出整个界面的话，就需要处理一下
     */
    @Override
    public void onBackPressed() {

        if (mAdapter.isSelectStatus()) {

            // choose() sees the select buttons visible while in select mode, so this call hides
            // them and ends select mode.
            choose();
            mAdapter.notifyDataSetChanged();
            //如果有SD卡并且是当前目录是AB区根目录的时候，设置切换可见
            if (mCurrentPath.equals(storagePath) && mIsNormal) {
                if (SdCardUtils.hasExtSdPath()) {
                    radioGroup.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        MyLog.d(TAG, "onBackPressed: " + mCurrentPath + " " + mLastViewIndex.size());

        //停止计算文件夹大小
        fileBrowsePresenter.stopCalculateSize();
        if (mIsNormal) {
            //已经在根目录则退出，否则返回上一级目录
            if (mLastViewIndex.size() == 0 || mCurrentPath.length() <= storagePath.length()) {
                finish();
            } else {
                // The parent is found by cutting at the last "/":
                // "/storage/emulated/0/DCIM/Camera" becomes "/storage/emulated/0/DCIM".
                int indexOf1 = mCurrentPath.lastIndexOf("/");
                String newPath = mCurrentPath.substring(0, indexOf1);
                intoFolder(newPath);
                // Set after intoFolder returns; updateListView reads it when the scan result
                // arrives and restores the saved position.
                isBackIntoFolder = true;
                mCurrentPath = newPath;
            }
        } else {
            if (mPaths.size() == 0) {
                finish();
            } else {
                List<FolderModel> lastPath = mPaths.pop();
                // The restored list is sorted by FolderModel's natural order and shown as is,
                // without rescanning or recalculating sizes.
                Collections.sort(lastPath);
                mAdapter = new FolderAdapter(this);
                mAdapter.setList(lastPath);
                mAdapter.setOnInViewClickListener(R.id.root_layout, this);
                mAdapter.setOnInViewClickListener(R.id.checkbox, this);
                mAdapter.setOnInViewClickListener(R.id.more_check, this);
                mListView.setAdapter(mAdapter);
                isBackIntoFolder = true;
            }
        }
    }

    /**
     * 收到了对应目录的所有目录，遍历然后计算大小
     *
     * @param list
     */
    @Override
    public void onScanFolderOver(ArrayList<FolderModel> list, long foldersize) {
        // A finished scan replaces the whole list through the same path as any folder change.
        updateListView(list, foldersize);
    }

    /**
     * 加载更多目录
     *
     * @param list
     */
    @Override
    public void onLoadMore(ArrayList<FolderModel> list) {
        // Appends a page; fewer than 30 entries ends paging, and sizes are computed only for the
        // new rows.
        if (list.size() < 30) {
            refreshLayout.setEnableLoadmore(false);
        }
        mAdapter.addAll(list);//再把更多加载的参数
        fileBrowsePresenter.calculateFolderSize(list);
        refreshLayout.finishLoadmore();
    }

    /**
     * 删除一个图片时会收到该事件，在该方法里面移除对应路径的对象，并刷新
     *
     * @param imageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent imageEvent) {
        String path = imageEvent.getPath().replace("file://", "");
        MyLog.d(TAG, "onDeleteSingeImageEvent " + imageEvent.getPath());
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            if (mAdapter.getList().get(i).getPath().equals(path)) {
                mAdapter.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        //全选和全不选按钮，把所有的都选中或者设置为不选中
        if (v.getId() == R.id.select_layout) {
            //判断所有的是不是全部选中了
            boolean isCheck = !fileBrowsePresenter.isAllCheck(mAdapter.getList());
            for (FolderModel f : mAdapter.getList()) {
                f.setCheck(isCheck);
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.delete_layout) {

            //删除按钮，把所有被选中的都检测一遍
            List<String> deleteFiles = new ArrayList<>();
            for (int i = 0; i < mAdapter.getList().size(); i++) {
                if (mAdapter.getList().get(i).isCheck()) {
                    deleteFiles.add(mAdapter.getList().get(i).getPath());
                }
            }
            if (deleteFiles.size() > 0) {
                beginClean();
                fileBrowsePresenter.deletePath(deleteFiles);
            } else {
                Toasty.warning(FileBrowseActivity.this, getString(R.string.non_select), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.menu_layout) {//自定义的菜单,取消或者选择
            if (mAdapter == null) {
                return;
            }
            if (mAdapter.isSelectStatus()) {
                mAdapter.setSelectStatus(false);
                mAdapter.notifyDataSetChanged();
                //如果有SD卡并且是当前目录是AB区根目录的时候，设置切换可见
                if (SdCardUtils.hasExtSdPath()) {
                    if (mCurrentPath.equals(SdCardUtils.getSDCardPath()) || mCurrentPath.equals(SdCardUtils.getExtSDCardPath())) {
                        radioGroup.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mAdapter.setSelectStatus(true);
                mAdapter.notifyDataSetChanged();
                //选择状态下隐藏分区切换
                radioGroup.setVisibility(View.GONE);
            }
            choose();
        }
    }

    //是否勾选
    public void choose() {

        View view = findViewById(R.id.select_layout);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.INVISIBLE);
            mAdapter.setSelectStatus(false);
            //如果有SD卡并且是当前目录是AB区根目录的时候，设置切换可见
            if (SdCardUtils.hasExtSdPath()) {
                if (mCurrentPath.equals(SdCardUtils.getSDCardPath()) || mCurrentPath.equals(SdCardUtils.getExtSDCardPath())) {
                    radioGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            mAdapter.setSelectStatus(true);
        }
        mAdapter.notifyDataSetChanged();
    }

}
