/*
 * Grid of images backed up to the cloud, loaded page by page from the server, with actions to
 * delete or restore what the user selects. Each server record becomes a GridBean whose id packs
 * id|localPath|cloudPath|thumbnail|encryptKey. That string is split again wherever an entry is
 * handled, and the field positions must stay fixed. Opening an item passes parallel lists to
 * CloudFullScreenImageActivity. Event handlers keep the shared gridBeanList in step with deletes,
 * restores and load-more requests made from that screen.
 */
package com.talnovex.clean.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnovex.clean.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.bean.DeleteCloudImageEvent;
import com.talnovex.clean.module.cloud.bean.RecoverImageEvent;
import com.talnovex.clean.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.clean.module.cloud.presenter.CloudPresenter;
import com.talnovex.clean.module.cloud.view.Cloud2View;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.TimeUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务器文件
 */
public class CloudImageActivityBase extends BaseGridViewActivity implements Cloud2View {

    private final static String TAG = CloudImageActivityBase.class.getSimpleName();

    /**
     * Requests the server data and reports back through the Cloud2View callbacks below.
     */
    private final CloudPresenter presenter = new CloudPresenter(this);

    /**
     * Server page size. A page shorter than this is taken as the last page.
     */
    private final int PAGE_SIZE = 120;
    /**
     * selectNum is the number of items in the current restore, and consumeNum is how many have
     * finished. Together they drive the progress text.
     */
    private int selectNum;
    private int consumeNum;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        findViewById(R.id.save_layout).setVisibility(View.GONE);
        findViewById(R.id.upload_layout).setVisibility(View.GONE);
        findViewById(R.id.recover_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the adapter already exists, the grid is only redrawn to show changes made by the
        // full-screen screen. Otherwise the first page is loaded, newest first.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        } else {
            sortType = SortType.BY_LAST_MODIFIED_DES;
            resetSortBy(sortType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The full-screen pager is close to its end, so the next page is fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestMoreCloudEvent event) {
        onLoadMoreData();
    }

    /**
     * Removes the first grid entry whose local path matches the deleted image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteCloudImageEvent event) {
        synchronized (gridBeanList) {
            for(GridBean gridBean: gridBeanList) {
                String[] tmp = gridBean.getId().split("\\|");
                if(event.getLocalPath().equals(tmp[1])) {
                    // The loop breaks straight after the removal, because continuing a for-each
                    // over a list that was just modified would throw
                    // ConcurrentModificationException.
                    gridBeanList.remove(gridBean);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the restored entry, matched by local path, with the cloud tag so the grid can show it
     * as present locally again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecoverImageEvent event) {
        synchronized (gridBeanList) {
            for(GridBean gridBean: gridBeanList) {
                String[] tmp = gridBean.getId().split("\\|");
                if(event.getLocalPath().equals(tmp[1])) {
                    gridBean.setCloudTag(true);
                    break;
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading view and requests the first page at offset 0 with the current sort order.
     */
    private void resetData() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mediaLine.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
        presenter.getBackupFile(1, PAGE_SIZE, 0, sortType);
    }

    @Override
    protected void resetSortBy(SortType sortType) {
        super.resetSortBy(sortType);

        resetData();

        // Clearing the adapter makes onBackupFileList treat the next result as a fresh first page
        // instead of appending it.
        gridAdapter = null;
    }

    /**
     * Builds the four parallel lists from the whole gridBeanList, so the clicked position indexes
     * into them directly.
     */
    @Override
    public void onItemClick(int position, List<GridBean> gridBeans) {
        Intent intent ;
        intent = new Intent(this, CloudFullScreenImageActivity.class);
        List<String> images = new ArrayList<>();
        List<String> localPath = new ArrayList<>();
        List<String> cloudPaths = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();

        for(GridBean gridBean : gridBeanList) {
            try {
                // Fields are index 1 local path, 2 cloud key, 4 decryption key. The display source
                // is the local file when it exists, otherwise the cloud key.
                String[] tmp = gridBean.getId().split("\\|");
                if(new File(tmp[1]).exists()) {
                    images.add(tmp[1]);
                } else {
                    images.add(tmp[2]);
                }
                localPath.add(tmp[1]);
                cloudPaths.add(tmp[2]);
                keys.add(Integer.valueOf(tmp[4]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The lists are handed over statically before the activity starts, because they are not
        // placed in the Intent.
        CloudFullScreenImageActivity.setSource(images, localPath, cloudPaths, keys);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Collects server ids (field 0) and local paths (field 1) of the selected items, then deletes
     * them only after the user confirms.
     */
    @Override
    public void onDeleteItems(List<GridBean> gridBeans) {
        List<String> cloudImages = new ArrayList<>();
        List<String> localImages = new ArrayList<>();
        for(GridBean bean: gridBeans) {
            String[] tmp = bean.getId().split("\\|");
            cloudImages.add(tmp[0]);
            localImages.add(tmp[1]);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.delete_confirm));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();
            synchronized (gridBeanList) {
                gridPresenter.delete(gridBeanList);
            }

            // Server ids go to the presenter for cloud deletion. onDeleteFinish later resets the
            // selection state.
            presenter.delete(cloudImages);

            // For each deleted path, its row in backuped.db is removed and AppStatusInfo drops it
            // from its backup records.
            for(String path: localImages) {
                SqLiteProxy.instance().execSql("backuped.db", "delete from backuped where localPath=?", new Object[]{path} );
                AppStatusInfo.instance().removeBackup(path);
            }
            Map<String, String> params = new HashMap<>();
            params.put("source", "net");
        }).setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                dialog.dismiss()).create().show();

    }

    /**
     * Starts a batch restore, with progress counted against the number of items selected.
     */
    @Override
    public void onRecover( List<GridBean> gridBeanList ) {
        selectNum = gridBeanList.size();
        beginLoading(getString(R.string.restoring), selectNum);
        presenter.recover( gridBeanList );
    }

    /**
     * Turns one page of server records into grid entries, then either starts the grid or appends
     * to it, and forwards the same entries to the full-screen screen.
     */
    @Override
    public void onBackupFileList( BackupFileRet backupFileRet ) {
        List<GridBean> gridBeanList = new ArrayList<>();
        for(BackupFileRet.DataBean dataBean: backupFileRet.getData()) {
            String cloudPath;
            // When the local file still exists, the grid shows it directly. Otherwise it shows a
            // decrypted cloud URL.
            boolean exist = new File(dataBean.getLocalPath()).exists();
            if(exist) {
                cloudPath = dataBean.getLocalPath();
                // A local JPEG with no server thumbnail has a thumbnail generation requested from
                // the local file.
                if(StringUtils.isEmpty(dataBean.getThumbnail()) &&
                        (dataBean.getCloudPath().endsWith(".jpg") ||
                                dataBean.getCloudPath().endsWith(".JPG"))) {
                    ServiceProxy.instance().initImageThumbnail(dataBean.getId(), dataBean.getLocalPath());
                }
            } else {
                // The thumbnail with its own key is preferred. Without a thumbnail, the full
                // object is loaded with the main key.
                if(!StringUtils.isEmpty(dataBean.getThumbnail())) {
                    cloudPath = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/" + dataBean.getThumbnail(), dataBean.getThumbEncryptKey());
                } else {
                    cloudPath = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/" + dataBean.getCloudPath(), dataBean.getEncryptKey());
                }
            }
            // The packed id string is the only place the paths and keys are kept. Its field order
            // is what every split elsewhere relies on.
            GridBean gridBean = new GridBean(dataBean.getId() + "|" + dataBean.getLocalPath() + "|" + dataBean.getCloudPath() + "|" + dataBean.getThumbnail() + "|" + dataBean.getEncryptKey(), cloudPath, dataBean.getFileSize(), dataBean.getCreateDate(), exist);
            String title;
            // For date sorts the section title is the creation date. For other sorts it is the
            // title gridPresenter derives from the file size.
            if(SortType.BY_LAST_MODIFIED_ASC.equals(sortType) || SortType.BY_LAST_MODIFIED_DES.equals(sortType)) {
                title = TimeUtils.date(dataBean.getCreateDate());
                MyLog.d(TAG, "title: " + title + " " + dataBean.getCreateDate() + " " + dataBean.getCloudPath());
            } else {
                title = gridPresenter.getImageTitle(dataBean.getFileSize());
            }
            gridBean.setTitle(title);
            gridBeanList.add(gridBean);
        }
        // Qualified with the class name because the local list declared above hides the shared
        // one.
        synchronized (CloudImageActivityBase.gridBeanList) {
            if(gridAdapter == null) {
                this.setSourceBean(gridBeanList);
                updateSource();
            } else {
                // Later pages are appended, and the load-more animation is finished and re-armed.
                CloudImageActivityBase.gridBeanList.addAll(gridBeanList);
                refreshLayout.finishLoadmore();
                refreshLayout.setAutoLoadMore(true);
            }
            refreshView();
            // A short page ends paging. For example, 45 records (< 120) disables further
            // load-more.
            if(gridBeanList.size() < PAGE_SIZE) {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
        // The full-screen screen listens for this event and appends the same entries to its own
        // lists.
        EventBus.getDefault().post(new AddCloudFileEvent(gridBeanList));
    }

    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();

        // Uses the adapter's item count as the offset. For example, with 120 items shown, the next
        // request starts at 120.
        presenter.getBackupFile(1, PAGE_SIZE, gridAdapter.getCount(), sortType);
    }

    @Override
    public void onDeleteFinish() {
        resetStatus();
    }

    /**
     * Called once per restored item. It advances the progress, for example showing 3 out of 5.
     */
    @Override
    public void onRecoverOne() {
        consumeNum++;
        loadingNum(getString(R.string.restoring), consumeNum, selectNum);
    }

    /**
     * Ends the restore dialog and clears both counters so the next batch starts counting from
     * zero.
     */
    @Override
    public void onRecoverFinish() {
        loadingOver(getString(R.string.restore_success));
        resetStatus();
        selectNum = 0;
        consumeNum = 0;
    }
}
