/*
 * Shows the videos of one source in a grid and acts as the VideoGridPresenter's view. Save, delete
 * and upload requests from the base grid screen are passed to the presenter, and its callbacks
 * drive the loading dialog and reset the selection when done. EventBus events keep the grid in
 * step with deletions and backups made elsewhere. Tapping an item opens the player with the whole
 * list.
 */
package com.talnovex.clean.module.video;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.cloud.CloudPayActivity;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.video.Presenter.VideoGridPresenter;
import com.talnovex.clean.module.video.bean.BackupVideoEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.module.video.bean.SkipDeleteEvent;
import com.talnovex.clean.module.video.player.PlayerActivity;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoBaseGridActivity extends BaseGridViewActivity implements VideoGridView {
    private final VideoGridPresenter presenter = new VideoGridPresenter(this);
    /**
     * Total count from the presenter's first save emission; consumeNum counts the items finished
     * since then. Both go back to 0 when the save finishes.
     */
    private int selectNum;
    private int consumeNum;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, List<GridBean> gridList) {
        if (gridList != null && gridList.size() > position) {
            // The list goes to the player through a static setter, and only the start position
            // travels in the intent.
            PlayerActivity.setUrlList(gridList);
            Intent intent = new Intent();
            intent.putExtra("extra_pos", position);
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveItems(List<GridBean> gridList) {
        presenter.save(gridList);
    }

    @Override
    public void onDeleteItems(List<GridBean> checkGridList) {
        // Delete progress is shown in steps out of 100, matching the 0 to 100 values that
        // onDeleteProgress passes on.
        beginLoading(getString(R.string.deleting), 100);
        presenter.delete(checkGridList);
    }

    @Override
    public void onUploadItems(List<GridBean> checkGridList) {
        showLoading();
        presenter.upload(checkGridList);
    }

    @Override
    public void onSaveNum(int num) {
        selectNum = num;
        beginLoading(getString(R.string.saving), num);
    }

    @Override
    public void onSaveOne() {
        consumeNum++;
        loadingNum(getString(R.string.saving), consumeNum, selectNum);
    }

    @Override
    public void onSaveFinish() {
        loadingOver(getString(R.string.save_video_ok));
        resetStatus();
        selectNum = consumeNum = 0;
    }

    @Override
    public void onDeleteProgress(int progress) {
        // Cleaner reports progress off the main thread, so the dialog update is posted to the UI
        // thread.
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> pathList) {
        runOnUiThread(() -> {
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size));
            resetStatus();
        });
    }

    @Override
    public void showNoSpaceTip() {
        finishLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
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
    public void onUploadFinish(int size) {
        // The presenter already delivers this on the main thread, where runOnUiThread runs the
        // block at once.
        runOnUiThread(() -> {
            finishLoading();
            Toasty.info(MyApplication.getContext(), R.string.add_upload_list, Toast.LENGTH_SHORT).show();
            resetStatus();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteVideoEvent event) {
        synchronized (gridBeanList) {
            // Removes only the first item whose id matches the path. The break stops the loop
            // right after the removal, so the iterator is never advanced over the changed list.
            for (GridBean gridBean : gridBeanList) {
                if (gridBean.getId().equals(event.getPath())) {
                    gridBeanList.remove(gridBean);
                    break;
                }
            }
        }

        gridAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupVideoEvent event) {
        synchronized (gridBeanList) {
            for (GridBean gridBean : gridBeanList) {
                if (gridBean.getId().equals(event.getPath())) {
                    gridBean.setCloudTag(true);
                    break;
                }
            }
            // Refreshes the grid inside the lock, so the cloud badge reflects the change just made
            // to the list.
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkipDeleteEvent event) {
        Toasty.warning(this, R.string.skip_uploading).show();
    }

    @Override
    public void onNoFileTip() {
        // The presenter calls this from a pool thread, so the dialog and toast are moved onto the
        // UI thread.
        runOnUiThread(() -> {
            finishLoading();
            Toasty.warning(MyApplication.getContext(), getString(R.string.has_uploaded), Toast.LENGTH_SHORT).show();
        });
    }
}
