/*
 * Image grid screen built on BaseGridViewActivity that forwards save, delete and upload of
 * selected items to an ImageGridPresenter and gets its results back through ImageGridView. Tapping
 * an item opens FullScreenImageActivity over the icons of every item in the list. Main-thread
 * EventBus subscribers keep gridBeanList in step with deletes and backups made elsewhere, such as
 * in the full-screen viewer. Save progress counts finished items against the total, while delete
 * progress runs on a scale of 100; the delete, upload and no-file callbacks post their work with
 * runOnUiThread.
 */
package com.talnovex.CleanSpirit.module.image;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.grid.BaseGridViewActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.image.Presenter.ImageGridPresenter;
import com.talnovex.CleanSpirit.module.image.bean.BackupImageEvent;
import com.talnovex.CleanSpirit.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.video.bean.SkipDeleteEvent;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc: 多媒体，包括图片
 */
public class ImageBaseGridActivity extends BaseGridViewActivity implements ImageGridView {

    /**
     * Built with this activity as its callback view and destroyed in onDestroy.
     */
    private final ImageGridPresenter presenter = new ImageGridPresenter(this);

    /**
     * Total number of items in the running save, set by onSaveNum.
     */
    private int selectNum;

    /**
     * Items saved so far in the running save; onSaveFinish resets it together with selectNum.
     */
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

    //点击左上角返回事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //点击数据项
    @Override
    public void onItemClick(int position, List<GridBean> gridBeanList) {
        // Positions outside the list are ignored.
        if(gridBeanList != null && gridBeanList.size() > position){
            Intent intent = new Intent(this, FullScreenImageActivity.class);
            ArrayList<String> images = new ArrayList<>();
            for (GridBean bean: gridBeanList) {
                // Each item's icon is used as its image path for the viewer.
                images.add(bean.getIcon());
            }
            intent.putExtra("position", position);
            // The static handoff must come before startActivity, or the viewer finds no images and
            // closes.
            FullScreenImageActivity.setImages(images);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveItems(List<GridBean> items) {
        presenter.save(items);
    }

    //删除数据项
    @Override
    public void onDeleteItems(List<GridBean> items) {
        // Delete progress uses 100 as its total, matching onDeleteProgress.
        beginLoading(getString(R.string.deleting), 100);
        presenter.delete(items);
    }

    //上传数据项
    @Override
    public void onUploadItems(List<GridBean> items) {
        showLoading();
        presenter.upload(items);
    }

    //保存数量
    @Override
    public void onSaveNum(int num) {
        selectNum = num;
        beginLoading(getString(R.string.saving), num);
    }

    @Override
    public void onSaveOne() {
        // With selectNum 4, the third call shows 3 of 4.
        consumeNum += 1;
        loadingNum(getString(R.string.saving), consumeNum, selectNum);
    }

    @Override
    public void onSaveFinish() {
        loadingOver(getString(R.string.save_image_ok));
        resetStatus();
        // Both counters go back to 0 so the next save starts its count fresh.
        selectNum = consumeNum = 0;
    }

    @Override
    public void onDeleteProgress(final int progress) {
        runOnUiThread(()->loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(final long size, List<String> list) {
        runOnUiThread(() -> {
            // Reports the freed size in readable form, taken from the presenter's byte count.
            loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size));
            resetStatus();
        });
    }

    //删除某个图片项
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteSingeImageEvent event){
        String path = event.getPath();
        // Grid ids are plain paths, so the prefix is stripped before matching.
        path = path.replace("file://", "");
        synchronized(gridBeanList){
            for(GridBean bean: gridBeanList){
                if(bean.getId().equals(path)){
                    // Breaking right after the removal matters, since the next step of a for-each
                    // over a changed ArrayList throws ConcurrentModificationException.
                    gridBeanList.remove(bean);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    //文件已上传
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackupImageEvent event){
        synchronized (gridBeanList) {
            for (GridBean bean : gridBeanList) {
                // The event path is compared as is; FullScreenImageActivity posts it already
                // stripped.
                if (bean.getId().equals(event.getPath())) {
                    bean.setCloudTag(true);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    //弹窗提示，云盘空间不足
    @Override
    public void showNoSpaceTip() {
        // The loading dialog is closed before the space dialog opens.
        finishLoading();

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
        builder.setTitle(R.string.tip);

        builder.setNegativeButton(getString(R.string.manage_cloud_space),
                (dialog, which) -> {
                    startActivity(new Intent(this, BackupCloudActivity.class));
                    dialog.dismiss();
                });

        builder.setPositiveButton(getString(R.string.buy_cloud_disk),
                (dialog, which) -> {
                    startActivity(new Intent(this, CloudPayActivity.class));
                    dialog.dismiss();
                });
        CustomDialog dialog = builder.create();
        // The dialog is not shown while the activity is finishing.
        if(!isFinishing()){
            dialog.show();
        }
    }

    //添加到上传列表
    @Override
    public void onUploadFinish(final int num) {
        runOnUiThread(() -> {
            finishLoading();
            Toasty.info(MyApplication.getContext(), getString(R.string.add_upload_list), Toast.LENGTH_SHORT).show();
            resetStatus();
        });
    }

    //跳过正在上传的文件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkipDeleteEvent event){
        Toasty.warning(this, R.string.skip_uploading).show();
    }

    //文件已上传过
    @Override
    public void onNoFileTip() {
        // Closes the loading dialog and warns that the files were already uploaded.
        runOnUiThread(() -> {
            finishLoading();
            Toasty.warning(MyApplication.getContext(), getString(R.string.has_uploaded), Toast.LENGTH_SHORT).show();
        });
    }
}
