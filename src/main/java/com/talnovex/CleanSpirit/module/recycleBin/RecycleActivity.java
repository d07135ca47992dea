/*
 * Shows the recycle bin. Entries are read from the delete-record database, and the user can
 * preview one, or switch to selection mode to restore or permanently delete the chosen entries.
 * initUi builds the adapter over mList, initData fills that same list, and the presenter works on
 * it on a background thread and reports back through the RecycleView callbacks. Selection mode is
 * the adapter's flag plus the visibility of the select, recover and delete buttons, and choose()
 * flips both together. Restore progress is tracked by selectNum and consumeNum until
 * onRecoverFinish resets them.
 */
package com.talnovex.CleanSpirit.module.recycleBin;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.appPath.PathApp;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.FullScreenImageActivity;
import com.talnovex.CleanSpirit.module.recycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.module.recycleBin.presenter.RecycleAdapter;
import com.talnovex.CleanSpirit.module.recycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SearchCreateDate;
import com.talnovex.CleanSpirit.utils.TimeUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.ImageDeleteRecord;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站
 */
public class RecycleActivity extends BaseActivity implements BaseListAdapter.onInternalClickListener,
        View.OnClickListener, RecycleView {
    private static final String TAG = "RecycleActivity";
    /**
     * Built with this activity as its RecycleView, so restore and delete results come back into
     * the callbacks below.
     */
    private final RecyclePresenter presenter = new RecyclePresenter(this);
    /**
     * Backing list shared with mAdapter through setList. The presenter shrinks it on the main
     * thread after a restore or a delete.
     */
    private ArrayList<RecycleBean> mList;
    private ListView mListView;
    private RecycleAdapter mAdapter;
    /**
     * selectNum is how many entries the current restore covers, and consumeNum is how many have
     * finished so far; together they drive the progress text, e.g. 2 of 5.
     */
    private int selectNum;
    private int consumeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_activiy);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);// 返回图标打开
        }
        // 初始化UI
        initUi();
        // 数据
        initData();
        // Registered after initUi and initData, so the adapter exists. Taps on a row's image or on
        // the whole row reach onClickListener.
        mAdapter.setOnInViewClickListener(R.id.image, RecycleActivity.this);
        mAdapter.setOnInViewClickListener(R.id.root_layout, RecycleActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference and disposes pending restore or delete work, so no
        // callback lands after destruction.
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// 返回图标
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Relies on initUi having already created mList and mAdapter. Each record becomes a bean
        // carrying the source label of its old path and its formatted delete date.
        List<ImageDeleteRecord> list = SqLiteProxy.instance()
                .query("image_delete_record.db", "select * from image_delete_record", null,
                        ImageDeleteRecord.class);

        List<String> filePathList = new ArrayList<>();
        if (list.size() > 0) {
            for (ImageDeleteRecord record : list) {
                MyLog.d(TAG, "record: " + record.getNewPath());

                // A record that fails here is logged and skipped, so the bean list can end up
                // shorter than the record list.
                try {
                    String form = PathApp.instance().getPathSource(record.getOldPath());
                    String time = TimeUtils.date(record.getDeleteDate());
                    RecycleBean bean = new RecycleBean(record.getNewPath(), record.getOldPath(), form, time);
                    mList.add(bean);
                    filePathList.add(record.getNewPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Looks up creation dates for the recycled files. The loop below pairs the i-th date
            // with the i-th bean, so the order of both lists must match.
            List<String> dateList = SearchCreateDate.instance().analyze(filePathList);

            for (int i = 0; i < dateList.size(); i++) {
                RecycleBean bean = mList.get(i);
                String date = dateList.get(i);
                bean.setCreateTime(date);

                // The adapter calls getType() for every row it draws, so the type is filled in
                // here along with the date.
                FileType type = FileUtils.getFileType(bean.getNewPath());
                bean.setType(type);
            }

            mAdapter.notifyDataSetChanged();
        } else {
            // With no records, the list, the bottom action bar and its divider are hidden and the
            // empty-state view is shown instead.
            mListView.setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
            ViewStub stub = findViewById(R.id.empty_tip);
            // An inflated ViewStub removes itself from the layout, so a later lookup can return
            // null; the check avoids inflating it twice.
            if (stub != null){
                stub.inflate();
            }
        }
    }

    /**
     * 初始化UI
     */
    private void initUi() {
        // mList is handed to the adapter before the adapter is set on the ListView, and initData
        // later fills this same list.
        mListView = findViewById(R.id.listView);
        mAdapter = new RecycleAdapter(RecycleActivity.this);
        mList = new ArrayList<>();
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                // Confirmation is asked only when at least one entry is selected. Confirming
                // passes the whole list, and the presenter deletes only the selected beans.
                if (presenter.countSelect(mAdapter.getList()) > 0) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                    builder.setTitle(R.string.tip);
                    builder.setPositiveButton(getString(R.string.sure),
                            (dialog, which) -> {
                                dialog.dismiss();

                                // 清理回收站
                                presenter.cleanDelete(mAdapter.getList());
                            });

                    builder.setNegativeButton(getString(R.string.cancel),
                            (dialog, which) -> dialog.dismiss());

                    builder.create().show();
                } else {
                    Toasty.warning(this, R.string.non_select, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_layout:
                choose();
                break;
            case R.id.recover_layout:
                // 恢复
                int selectNum = presenter.countSelect(mAdapter.getList());
                if (selectNum > 0) {
                    this.selectNum = selectNum;
                    beginLoading(getString(R.string.restoring), selectNum);
                    // The presenter calls onRecoverOne after each restored file and
                    // onRecoverFinish when all are done.
                    presenter.restore(mList);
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
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Ignores positions beyond the current list.
        if (position >= mList.size()) {
            return;
        }

        RecycleBean bean = (RecycleBean) values;

        // In selection mode a tap on the row toggles its check. A tap on the image, or any tap
        // outside selection mode, opens the file: images in the full-screen viewer, videos in the
        // player, anything else through FileUtils.openFile.
        if (v.getId() == R.id.root_layout && mAdapter.isSelectStatus()) {
            bean.setSelect(!bean.isSelect());
            mAdapter.notifyDataSetChanged();
        } else {
            RecycleBean recycleBean = mList.get(position);
            FileType type = FileUtils.getFileType(recycleBean.getNewPath());
            if (type == FileType.IMAGE) {
                showImage(position);
            } else if (type == FileType.VIDEO) {
                playVideo(recycleBean);
            } else {
                FileUtils.openFile(this, bean.getNewPath());
            }
        }
    }

    private void playVideo(RecycleBean recycleBean) {
        Intent intent = new Intent();
        intent.putExtra("video_url", "file://" + recycleBean.getNewPath());
        intent.putExtra("HIDE_MENU", true);
        intent.setClass(this, VideoPlayerActivity.class);
        startActivity(intent);
    }

    /**
     * 查看图片详情
     */
    private void showImage(Integer position) {
        Intent intent = new Intent(this, FullScreenImageActivity.class);
        RecycleBean recycleBean = mList.get(position);
        ArrayList<String> images = new ArrayList<>();
        // The viewer receives a one-item list through its static setter, so position 0 is this
        // image. The extras hide delete and the menu and pass 0 for sharing.
        images.add("file://" + recycleBean.getNewPath());
        FullScreenImageActivity.setImages(images);
        intent.putExtra("position", 0);
        intent.putExtra("HIDE_DELETE", true);
        intent.putExtra("EXTRA_CAN_SHARE", 0);
        intent.putExtra("HIDE_MENU", true);
        startActivity(intent);
    }

    @Override
    public void choose() {
        View selectView = findViewById(R.id.select_layout);
        // select_layout's visibility acts as the switch. Visible means selection mode is on, so
        // this branch hides the three action buttons and turns the adapter's check boxes off; the
        // other branch does the reverse.
        if (selectView.getVisibility() == View.VISIBLE) {
            View view = findViewById(R.id.select_layout);
            view.setVisibility(View.INVISIBLE);
            view = findViewById(R.id.recover_layout);
            view.setVisibility(View.INVISIBLE);
            view = findViewById(R.id.delete_layout);
            view.setVisibility(View.INVISIBLE);
            mAdapter.setSelectStatus(false);
        } else {
            View view = findViewById(R.id.select_layout);
            view.setVisibility(View.VISIBLE);
            view = findViewById(R.id.recover_layout);
            view.setVisibility(View.VISIBLE);
            view = findViewById(R.id.delete_layout);
            view.setVisibility(View.VISIBLE);
            mAdapter.setSelectStatus(true);
        }

        // Rebinds the rows so the check boxes appear or disappear right away.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void chooseAll() {
        int selectNum = presenter.countSelect(mAdapter.getList());
        // Selects everything unless everything is already selected, in which case it clears them
        // all. With 4 rows, 2 selected becomes 4 selected, and 4 selected becomes none.
        boolean isSelectAll = selectNum != mAdapter.getCount();
        presenter.updateAllStatus(mAdapter.getList(), isSelectAll);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteFinish() {
        // Runs after a delete and after a restore. It toggles selection mode through choose(),
        // then shows the empty state if no entries remain.
        choose();

        if (mList.size() == 0) {
            mListView.setVisibility(View.GONE);
            ViewStub stub = findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }

            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecoverOne() {
        // Counts one more restored file and updates the loading text, e.g. 2 of 5.
        consumeNum++;
        loadingNum(getString(R.string.restoring), consumeNum, selectNum);
    }

    @Override
    public void onRecoverFinish() {
        loadingOver(getString(R.string.restore_success));
        // Resets both counters so the next restore starts from zero. It then reuses onDeleteFinish
        // to toggle selection mode and to show the empty state if the list is now empty.
        selectNum = 0;
        consumeNum = 0;
        onDeleteFinish();
    }

    @Override
    public void onBackPress() {
        // Back first leaves selection mode; only outside that mode does it close the screen.
        if (mAdapter.isSelectStatus()) {
            choose();
        } else {
            finish();
        }
    }
}
