/*
 * Screen that lists recycle-bin files, restores or deletes the selected ones, and opens an item
 * for viewing. loadRecords reads rows from the image_delete_record database into fileList, the
 * list the RecycleAdapter shows, then fills in each entry's creation time and file type. Restore
 * and delete go to RecyclePresenter, which reports back through onRecoverOne, onRecoverFinish and
 * onDeleteFinish. The progress dialog and the two counters link those callbacks. Select mode is a
 * visibility toggle on the bottom buttons, mirrored in the adapter's select status.
 */
package com.talnovex.clean.module.recycleBin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.module.local.bean.LocalFileBean;
import com.talnovex.clean.module.player.LocalMediaPlayerActivity;
import com.talnovex.clean.sqlite.bean.ImageDeleteRecord;

import com.talnovex.clean.sqlite.DatabaseHelper;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.utils.TimeUtils;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SearchCreateDate;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.module.recycleBin.bean.RecycleBean;
import com.talnovex.clean.module.recycleBin.presenter.RecycleAdapter;
import com.talnovex.clean.module.recycleBin.presenter.RecyclePresenter;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.CustomProgressDialog;
import com.talnovex.clean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecycleActivity extends BaseActivity implements RecycleView, View.OnClickListener, BaseListAdapter.onInternalClickListener {

    /**
     * Backing list passed to the adapter by setList in initViews; entries are added in place and
     * appear after notifyDataSetChanged.
     */
    private ArrayList<RecycleBean> fileList;
    private RecycleAdapter adapter;
    private ListView listView;
    private CustomProgressDialog.Builder progressBuilder;
    private CustomProgressDialog progressDialog;
    /**
     * totalCount is the number of items selected when a restore starts, and restoredCount grows
     * with each onRecoverOne; onRecoverFinish resets both.
     */
    private int totalCount;
    private int restoredCount;

    /**
     * Built with this activity as its view and released in onDestroy.
     */
    private final RecyclePresenter presenter = new RecyclePresenter(this);

    /**
     * Creates a new builder and dialog on every call. The builder is kept because updateProgress
     * writes the current value through it. Back cannot cancel the dialog, and its cancel button
     * only dismisses it.
     */
    private void showProgressDialog(String msg, int max) {
        progressBuilder = new CustomProgressDialog.Builder(this);
        progressBuilder.setTitle(msg);
        progressBuilder.setNegativeButton(getString(R.string.cancel), RecycleActivity::dismissDialog);
        progressDialog = progressBuilder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressBuilder.setMax(max);
    }

    /**
     * Reads every row of the delete record table, using a fixed database name and query.
     */
    private void loadRecords() {
        List<ImageDeleteRecord> deleteRecords = DatabaseHelper.getInstance().query(
                "image_delete_record.db", "select * from image_delete_record", null, ImageDeleteRecord.class);

        List<String> paths = new ArrayList<>();
        // For an empty table, the list, bottom bar and divider are hidden and the empty state is
        // shown.
        if (deleteRecords.size() > 0) {
            for (ImageDeleteRecord record : deleteRecords) {
                MyLog.log("RecycleActivity", "record: " + record.getNewPath());

                // A record that throws while its bean is built is skipped, so it goes into neither
                // fileList nor paths, and the two stay index-aligned.
                try {
                    String size = PathApp.instance().getPathSource(record.getOldPath());
                    String date = TimeUtils.format(record.getDeleteDate());
                    RecycleBean recycleItem = new RecycleBean(record.getNewPath(), record.getOldPath(), size, date);
                    fileList.add(recycleItem);
                    paths.add(record.getNewPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The loop pairs the ith name with the ith fileList entry, so it depends on analyze
            // keeping the order of paths; it runs over the size of names.
            List<String> names = SearchCreateDate.instance().analyze(paths);

            for (int i = 0; i < names.size(); i++) {
                RecycleBean item = fileList.get(i);
                item.setCreateTime(names.get(i));
                item.setType(FileUtils.detectType(item.getNewPath()));
            }
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
            stateView.showEmpty();
        }
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
        // Adapter and list are created here, so loadRecords must run after initViews, as onCreate
        // orders them.
        adapter = new RecycleAdapter(this);
        fileList = new ArrayList<>();
        adapter.setList(fileList);
        listView.setAdapter(adapter);

        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        findViewById(R.id.recover_layout).setOnClickListener(this);
    }

    /**
     * Static handlers shaped as DialogInterface.OnClickListener and used as method references;
     * each one only dismisses its dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int I) {
        dialog.dismiss();
    }


    private static void dismissAlert(DialogInterface dialog, int I) {
        dialog.dismiss();
    }

    /**
     * The confirm dialog closes first; then the whole adapter list, not a filtered subset, goes to
     * cleanDelete.
     */
    private void confirmDelete(DialogInterface alertDialog, int which) {
        alertDialog.dismiss();
        presenter.cleanDelete(adapter.getList());
    }


    private static void cancelDialog(DialogInterface dialogInterface, int I) {
        dialogInterface.dismiss();
    }


    /**
     * showMessage also closes the progress dialog. The counters are cleared, and the delete-finish
     * path is reused to leave select mode and show the empty state.
     */
    @Override
    public void onRecoverFinish() {
        this.showMessage(getString(R.string.restore_success));
        totalCount = 0;
        restoredCount = 0;
        onDeleteFinish();
    }

    @Override
    public void onDeleteFinish() {
        // Flips select mode. Restore and delete only start with items selected, and selecting
        // happens in select mode, so this usually switches it off.
        toggleSelectMode();
        // Empty-state handling matches the empty branch of loadRecords.
        if (fileList.size() == 0) {
            listView.setVisibility(View.GONE);
            stateView.showEmpty();
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the count through the builder kept by showProgressDialog, so progressBuilder must
     * exist before any onRecoverOne arrives.
     */
    private void updateProgress(String msg, int increase, int max) {
        progressBuilder.setCurrent(increase);
    }

    @Override
    public void onRecoverOne() {
        restoredCount++;
        updateProgress(getString(R.string.restoring), restoredCount, totalCount);
    }

    /**
     * Does nothing while the activity is finishing, so no dialog attaches to a closing screen.
     * Otherwise any open progress dialog is closed before the alert shows.
     */
    private void showMessage(String msg) {
        if (isFinishing()) return;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + msg);
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(R.string.ok, RecycleActivity::dismissAlert);
        Dialog mMessageDialog = builder.create();
        mMessageDialog.setCancelable(false);
        mMessageDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves select mode; only a later one closes the screen.
        if (adapter.isSelectStatus()) {
            toggleSelectMode();
        } else finish();
    }

    /**
     * The visibility of select_layout is the single source of the mode: visible means select mode
     * is on, and the adapter flag is set to match.
     */
    public void toggleSelectMode() {
        View selectLayout = findViewById(R.id.select_layout);
        if (selectLayout.getVisibility() == View.VISIBLE) {
            // INVISIBLE, unlike GONE, keeps each button's space in the layout.
            selectLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.INVISIBLE);
            adapter.setSelectStatus(false);
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.recover_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_layout).setVisibility(View.VISIBLE);
            adapter.setSelectStatus(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        int count = presenter.countSelect(adapter.getList());
        // Passes false only when every item counts as selected and true otherwise; for example, 3
        // of 5 gives true and 5 of 5 gives false.
        presenter.updateAllStatus(adapter.getList(), !(count == adapter.getCount()));
        adapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // i holds the selected count. A zero count in delete or restore breaks out to the
        // no-selection toast, while every other path returns first.
        int i = 0;
        switch (view.getId()) {
            case R.id.delete_layout:
                i = presenter.countSelect(adapter.getList());
                if (i > 0) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("\t\t" + getString(R.string.delete_confirm));
                    builder.setTitle(R.string.tip);
                    builder.setPositiveButton(getString(R.string.sure), this::confirmDelete);
                    builder.setNegativeButton(getString(R.string.cancel), RecycleActivity::cancelDialog);
                    Dialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                break;
            case R.id.recover_layout:
                i = presenter.countSelect(adapter.getList());
                if (i > 0) {
                    // Set before restore starts, so the first onRecoverOne already has a total.
                    totalCount = i;
                    String msg = getString(R.string.restoring);
                    showProgressDialog(msg, totalCount);
                    // fileList is the list handed to the adapter in initViews, so restore sees the
                    // same selection flags the rows show.
                    presenter.restore(fileList);
                    return;
                }
                break;
            case R.id.menu_layout:
                toggleSelectMode();
                return;

            case R.id.select_layout:
                toggleSelectAll();
                return;

            default:
                return;
        }
        ToastUtils.makeText(this, R.string.non_select, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_activiy);

        // The first child of the content frame is the inflated layout root. Light status bars make
        // the status bar icons dark.
        View view = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        WindowInsetsControllerCompat i0Compat = ViewCompat.getWindowInsetsController(view);
        if (i0Compat != null) {
            i0Compat.setAppearanceLightStatusBars(true);
        }

        // The state view must exist before loadRecords, which may call stateView.showEmpty.
        this.initStateView(findViewById(R.id.root_layout));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        loadRecords();
        // Taps on the image and on the row root of each item both come back to onClickListener.
        adapter.setOnInViewClickListener(R.id.image, this);
        adapter.setOnInViewClickListener(R.id.root_layout, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadRecords();
    }

    //播放图片
    private void playImage(Integer position) {
        // The file goes in as a one-element list starting at index 0. The 1 here and the 2 in
        // playVideo are the only difference between the two launch calls.
        RecycleBean recycleItem = fileList.get(position);
        boolean isBackup = AppStatusInfo.instance().isBackup(recycleItem.getNewPath());
        List<LocalFileBean> images = Collections.singletonList(new LocalFileBean("", recycleItem.getNewPath(), 0, 0, isBackup));
        LocalMediaPlayerActivity.Launcher.start(this, 0,
                images, 1, false);
    }

    private void playVideo(RecycleBean recycleItem) {
        boolean isBackup = AppStatusInfo.instance().isBackup(recycleItem.getNewPath());
        List<LocalFileBean> videos = Collections.singletonList(new LocalFileBean("", recycleItem.getNewPath(), 0, 0, isBackup));
        LocalMediaPlayerActivity.Launcher.start(this, 0,
                videos, 2, false);
    }

    @Override
    public void onClickListener(View parentView, View view, Integer position, Object data) {
        // Ignores positions at or past the end of the list.
        if (position >= fileList.size()) return;
        RecycleBean recycleItem = (RecycleBean) data;
        // In select mode, a tap on the row root only flips that item's selection; image taps, and
        // any tap outside select mode, open the file.
        if (view.getId() == R.id.root_layout && adapter.isSelectStatus()) {
            recycleItem.setSelect(!recycleItem.isSelect());
            adapter.notifyDataSetChanged();
        } else {
            // The entry is read again by position from fileList, while the final fallback uses the
            // path from the data argument.
            recycleItem = fileList.get(position);
            // The detected type picks the viewer: images and videos open in the media player,
            // anything else through FileUtils.openFile.
            FileType type = FileUtils.detectType(recycleItem.getNewPath());
            if (type == FileType.IMAGE) {
                playImage(position);
            } else if (type == FileType.VIDEO) {
                playVideo(recycleItem);
            } else {
                FileUtils.openFile(this, ((RecycleBean) data).getNewPath());
            }
        }
    }
}
