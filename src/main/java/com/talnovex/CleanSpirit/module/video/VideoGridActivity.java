/*
 * Shows videos in the inherited grid screen and turns its item actions into presenter calls: a tap
 * opens the player at that position, while save, delete and upload go through VideoGridPresenter,
 * whose VideoGridView callbacks here drive the progress dialogs. EventBus events handled on the
 * main thread remove deleted items, mark backed-up items and warn about skipped deletes. Several
 * callbacks wrap their view work in runOnUiThread so they can be called from any thread.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.grid.GridViewActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoGridPresenter;
import com.talnovex.CleanSpirit.module.video.bean.BackupVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.SkipDeleteEvent;
import com.talnovex.CleanSpirit.module.video.player.PlayerActivity;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoGridActivity extends GridViewActivity implements VideoGridView {

    /**
     * Created in the constructor with this view and released in onDestroy before the superclass
     * teardown.
     */
    private VideoGridPresenter presenter;

    /**
     * selectNum is the total announced for a save and consumeNum the number finished so far;
     * onSaveFinish resets both.
     */
    private int selectNum;
    private int consumeNum;

    public VideoGridActivity() {
        presenter = new VideoGridPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(int position, List<GridBean> gridBeanList) {
        // Ignores a null list and any position past its end.
        if (gridBeanList != null && gridBeanList.size() > position) {
            // The whole list goes to PlayerActivity through a static setter, and only the index
            // travels in the intent under extra_pos.
            PlayerActivity.setUrlList(gridBeanList);
            Intent intent = new Intent();
            intent.putExtra("extra_pos", position);
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveItems(List<GridBean> gridBeanList) {
        presenter.save(gridBeanList);
    }

    @Override
    public void onDeleteItems(List<GridBean> gridBeanList) {
        // Deletion progress is reported as a percentage, so the dialog maximum is fixed at 100.
        beginLoading(getString(R.string.deleting), 100);
        presenter.delete(gridBeanList);
    }

    @Override
    public void onUploadItems(List<GridBean> gridBeanList) {
        showLoading();
        presenter.upload(gridBeanList);
    }


    @Override
    public void onSaveNum(int num) {
        selectNum = num;
        // The dialog maximum is the number of items to save.
        beginLoading(getString(R.string.saving), num);
    }


    @Override
    public void onSaveOne() {
        // Each saved item advances the dialog; e.g. after 3 of 10 it passes 3 and 10 to
        // loadingNum.
        consumeNum++;
        loadingNum(getString(R.string.saving), consumeNum, selectNum);
    }


    @Override
    public void onSaveFinish() {
        loadingOver(getString(R.string.save_video_ok));
        resetStatus();
        // Clearing both counters lets the next save start its progress from zero.
        selectNum = 0;
        consumeNum = 0;
    }

    @Override
    public void onDeleteProgress(int per) {
        // per is used directly against the fixed maximum of 100 set in onDeleteItems.
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), per, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> fileList) {
        runOnUiThread(() -> {
            // Appends the freed size, formatted for display, to the finish text.
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size));
            resetStatus();
        });
    }

    @Override
    public void showNoSpaceTip() {
        finishLoading();
        CustomDialog customDialog = null;
        // The dialog offers to manage existing cloud space or to buy more; each button opens its
        // activity and then dismisses the dialog.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                this);
        customBuilder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        customBuilder.setTitle(R.string.tip);
        customBuilder.setNegativeButton(getString(R.string.manage_cloud_space),
                (dialog, which) -> {
                    Intent intent = new Intent(VideoGridActivity.this, BackupCloudActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });

        customBuilder.setPositiveButton(getString(R.string.buy_cloud_disk),
                (dialog, which) -> {
                    Intent intent = new Intent(VideoGridActivity.this, CloudPayActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });
        customDialog = customBuilder.create();
        customDialog.show();
    }

    @Override
    public void onUploadFinish(int uploadCount) {
        runOnUiThread(() -> {
            finishLoading();
            Toasty.info(MyApplication.getContext(), R.string.add_upload_list, Toast.LENGTH_SHORT).show();
            resetStatus();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteVideoEvent event) {
        // Locks the shared list and removes the first bean whose id equals the event path; the
        // break ends the loop right after removal, before the for-each iterator would throw
        // ConcurrentModificationException.
        synchronized (gridBeanList) {
            for (GridBean bean : gridBeanList) {
                if (bean.getId().equals(event.getPath())) {
                    gridBeanList.remove(bean);
                    break;
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupVideoEvent event) {
        synchronized (gridBeanList) {
            for (GridBean bean : gridBeanList) {
                if (bean.getId().equals(event.getPath())) {
                    // Only the first matching bean is tagged as backed up.
                    bean.setCloudTag(true);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkipDeleteEvent event) {
        Toasty.warning(this, R.string.skip_uploading).show();
    }

    @Override
    public void onNoFileTip() {
        runOnUiThread(() -> {
            finishLoading();
            // Uses the application context for the toast.
            Toasty.warning(MyApplication.getContext(), getString(R.string.has_uploaded), Toast.LENGTH_SHORT)
                    .show();
        });
    }
}
