/*
 * Image grid screen built on BaseGridViewActivity. It passes save, delete and upload of the
 * selected items to ImageGridPresenter and turns its ImageGridView callbacks into loading
 * progress, dialogs and toasts. Tapping an item hands the icon paths of the whole grid to
 * FullScreenImageActivity through setImages, with the tapped index as an extra. Main-thread
 * EventBus handlers keep gridBeanList in sync: a deleted single image is removed, and a backed-up
 * image gets its cloud tag. The delete, upload and no-file callbacks wrap their UI work in
 * runOnUiThread, so any thread may call them.
 */
package com.talnovex.clean.module.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.cloud.CloudPayActivity;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.image.Presenter.ImageGridPresenter;
import com.talnovex.clean.module.image.bean.BackupImageEvent;
import com.talnovex.clean.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.clean.module.video.bean.SkipDeleteEvent;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
public class ImageBaseGridActivity extends BaseGridViewActivity implements ImageGridView{

    /**
     * The presenter holds this view and is released in onDestroy.
     */
    private final ImageGridPresenter presenter = new ImageGridPresenter(this);
    /**
     * Save counter example: onSaveNum(4) sets the total to 4, each onSaveOne raises consumeNum and
     * shows 1 of 4 up to 4 of 4, and onSaveFinish resets both to 0 for the next batch.
     */
    private int selectNum;
    private int consumeNum;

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
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(int position, List<GridBean>gridBeanList) {
        // Ignores a null list or an index past its end.
        if (gridBeanList != null && gridBeanList.size() > position) {
            Intent intent = new Intent(this, FullScreenImageActivity.class);
            List<String> sources = new ArrayList<>();
            for (GridBean bean : gridBeanList) {
                sources.add(bean.getIcon());
            }
            intent.putExtra("position", position);
            // setImages must run before startActivity, because the viewer's onCreate reads the
            // static list.
            FullScreenImageActivity.setImages(sources);
            startActivity(intent);
        }
    }



    @Override
    public void onSaveItems(List<GridBean> items) {
        presenter.save(items);
    }

    @Override
    public void onDeleteItems(List<GridBean> items) {
        // Delete progress is a percentage, so the maximum is 100 and onDeleteProgress reports
        // against 100.
        beginLoading(getString(R.string.deleting), 100);
        presenter.delete(items);
    }

    @Override
    public void onUploadItems(List<GridBean> items) {
        // The spinner is closed by whichever outcome arrives: onUploadFinish, showNoSpaceTip or
        // onNoFileTip all call finishLoading.
        showLoading();
        presenter.upload(items);
    }

    @Override
    public void onSaveNum(int num) {
        selectNum = num;
        beginLoading(getString(R.string.saving), num);
    }

    @Override
    public void onSaveOne() {
        consumeNum += 1;
        loadingNum(getString(R.string.saving), consumeNum, selectNum);
    }

    @Override
    public void onSaveFinish() {
        loadingOver(getString(R.string.save_image_ok));
        resetStatus();
        selectNum = 0;
        consumeNum = 0;
    }

    @Override
    public void onDeleteProgress(int progress) {
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> imageList) {
        runOnUiThread(() -> {
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size));
            resetStatus();
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteSingeImageEvent imageEvent) {

        String filePath = imageEvent.getPath();
        // Ids are compared as plain paths, so the prefix is stripped first. The loop breaks right
        // after the remove, since further iteration over the changed list would throw
        // ConcurrentModificationException.
        filePath = filePath.replace("file://", "");

        synchronized (gridBeanList) {
            for (GridBean gridBean : gridBeanList) {
                if (gridBean.getId().equals(filePath)) {
                    gridBeanList.remove(gridBean);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片加入云端备份
     * @param backupImageEvent 备份事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupImageEvent backupImageEvent) {

        // Compared as sent, because FullScreenImageActivity posts the path with the prefix already
        // stripped. Only the first matching item is tagged.
        String filePath = backupImageEvent.getPath();

        synchronized (gridBeanList) {
            for (GridBean gridBean : gridBeanList) {
                if (gridBean.getId().equals(filePath)) {
                    gridBean.setCloudTag(true);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoSpaceTip() {
        finishLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(ImageBaseGridActivity.this);
        String msg = "\t\t" + getString(R.string.cloud_space_is_non);
        builder.setMessage(msg);
        builder.setTitle(R.string.tip);
        builder.setNegativeButton(getString(R.string.manage_cloud_space), (dialog, which) -> {
            Intent intent = new Intent(ImageBaseGridActivity.this, BackupCloudActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.buy_cloud_disk), (dialog, which) -> {
            Intent intent = new Intent(ImageBaseGridActivity.this, CloudPayActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });

        CustomDialog customDialog = builder.create();
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            customDialog.show();
        }
    }

    @Override
    public void onUploadFinish(int num) {
        runOnUiThread(() -> {
            finishLoading();
            Toasty.info(MyApplication.getContext(), getString(R.string.add_upload_list), Toast.LENGTH_SHORT).show();
            resetStatus();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkipDeleteEvent event) {
        // Warns that some items were skipped because they are uploading.
        Toasty.warning(this, R.string.skip_uploading).show();
    }

    @Override
    public void onNoFileTip() {
        runOnUiThread(() -> {
            finishLoading();
            Toasty.warning(MyApplication.getContext(), getString(R.string.has_uploaded), Toast.LENGTH_SHORT).show();
        });
    }
}
