/*
 * Shows backed-up cloud videos in a paged grid, loading them through CloudPresenter and turning
 * each returned record into a GridBean whose id joins id, local path, cloud path, thumbnail and
 * key with "|". Other code splits that id apart again, reading index 1 as the local path, 2 as the
 * cloud path and 4 as the key. Tapping an item hands the whole list to CloudPlayerActivity. The
 * player then asks for more pages, reports deletions and restores, and receives each newly loaded
 * page, all through EventBus. Batch delete and restore go through the presenter, which reports
 * back through the Cloud2View methods.
 */
package com.talnovex.clean.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnovex.clean.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.cloud.bean.RecoverVideoEvent;
import com.talnovex.clean.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.clean.module.cloud.presenter.CloudPresenter;
import com.talnovex.clean.module.cloud.view.Cloud2View;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.TimeUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudVideoActivityBase extends BaseGridViewActivity implements Cloud2View {

    /**
     * Created with this activity as its view; its results come back through onBackupFileList,
     * onRecoverOne, onRecoverFinish and onDeleteFinish.
     */
    private final CloudPresenter presenter = new CloudPresenter(this);
    /**
     * selectNum is the number of items in the current restore and consumeNum how many have
     * finished; both go back to zero in onRecoverFinish.
     */
    private int selectNum;
    private int consumeNum;

    /**
     * Grid page size; a reply shorter than this marks the last page.
     */
    private final int PAGE_SIZE = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.save_layout).setVisibility(View.GONE);
        findViewById(R.id.upload_layout).setVisibility(View.GONE);
        findViewById(R.id.recover_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no adapter yet, loading starts from scratch sorted newest first; otherwise the grid
        // is only redrawn so changes made while away, such as restore tags, show up.
        if (this.gridAdapter == null) {
            this.sortType = SortType.BY_LAST_MODIFIED_DES;
            resetSortBy(sortType);
        } else {
            this.gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hides the media views behind the loading layout and asks for the first page at offset 0 in
     * the current sort order.
     */
    private void resetData() {
        this.mLoadingLayout.setVisibility(View.VISIBLE);
        this.mediaLine.setVisibility(View.GONE);
        this.mediaLayout.setVisibility(View.GONE);
        this.presenter.getBackupFile(2, PAGE_SIZE, 0, sortType);
    }

    @Override
    protected void resetSortBy(SortType sortBy) {
        super.resetSortBy(sortBy);
        resetData();
        // Cleared after the request, so its reply is handled by the first-page branch of
        // onBackupFileList and replaces the grid instead of appending to it.
        this.gridAdapter = null;
    }

    @Override
    public void onItemClick(int position, List<GridBean> gridBeans) {
        if (gridBeans == null || gridBeans.size() <= position) {
            return;
        }
        // Builds fresh lists, so the player's deletes and appends change these copies and never
        // gridBeans.
        List<String> localList = new ArrayList<>();
        List<String> cloudList = new ArrayList<>();
        List<Integer> keyList = new ArrayList<>();
        for (GridBean gridBean : gridBeans) {
            String[] strs = gridBean.getId().split("\\|");
            String localPath = strs[1];
            String cloudPath = strs[2];
            localList.add(localPath);
            cloudList.add(cloudPath);
            // A non-numeric key field makes Integer.valueOf throw here.
            keyList.add(Integer.valueOf(strs[4]));
        }
        Intent intent = new Intent();
        intent.putExtra(CloudPlayerActivity.EXTRA_POS, position);
        intent.putExtra(CloudPlayerActivity.EXTRA_ORDER_TYPE, this.presenter.getOrderType(this.sortType));
        intent.setClass(this, CloudPlayerActivity.class);
        // The lists must be in place before startActivity, because the player reads them in
        // onCreate.
        CloudPlayerActivity.setUrlList(localList, cloudList, keyList);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestMoreCloudEvent moreCloudEvent) {
        // Sent by the player when it nears its last page; the reply comes back as
        // AddCloudFileEvent.
        onLoadMoreData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteVideoEvent deleteVideoEvent) {
        String deletePth = deleteVideoEvent.getPath();
        // The iterator's own remove is used so the list can change during the loop; only the first
        // tile with a matching local path is removed.
        synchronized (gridBeanList) {
            Iterator<GridBean> iterator = gridBeanList.iterator();
            while (iterator.hasNext()) {
                GridBean gridBean = iterator.next();
                String id = gridBean.getId();
                String[] strs = id.split("\\|");
                String localPath = strs[1];
                if (localPath.equals(deletePth)) {
                    iterator.remove();
                    this.refreshView();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecoverVideoEvent deleteVideoEvent) {
        // Only the first tile whose local path matches is tagged; onResume redraws the grid when
        // the user returns.
        String recoverPath = deleteVideoEvent.getLocalPath();
        synchronized (gridBeanList) {
            for (GridBean gridBean : gridBeanList) {
                String id = gridBean.getId();
                String[] params = id.split("\\|");
                String localPath = params[1];
                if (localPath.equals(recoverPath)) {
                    gridBean.setCloudTag(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onDeleteItems(List<GridBean> gridBeans) {
        List<String> cloudIds = new ArrayList<>();
        List<String> localPaths = new ArrayList<>();
        for (GridBean gridBean : gridBeans) {
            String[] strs = gridBean.getId().split("\\|");
            // Index 0 of the id is the server record id, sent to the presenter's delete; index 1,
            // the local path, is used to clear local backup records.
            cloudIds.add(strs[0]);
            localPaths.add(strs[1]);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.delete_confirm));
        builder.setTitle(R.string.tip);
        // On confirm, the grid presenter's delete gets the whole grid list under its lock, the
        // presenter removes the cloud ids, and each path's backup row and status cache entry are
        // cleared.
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    synchronized (gridBeanList) {
                        this.gridPresenter.delete(gridBeanList);
                    }
                    this.presenter.delete(cloudIds);
                    for (String localPath : localPaths) {
                        SqLiteProxy.instance().execSql("backuped.db", "delete from backuped where localPath=?", new Object[]{localPath});
                        AppStatusInfo.instance().removeBackup(localPath);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("source", "net");
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which)
                        -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void onRecover(List<GridBean> gridBeans) {
        // The total sets the dialog's scale, e.g. 3 selected gives 1/3, 2/3 and 3/3 as
        // onRecoverOne runs.
        this.selectNum = gridBeans.size();
        this.beginLoading(getString(R.string.restoring), this.selectNum);
        this.presenter.recover(gridBeans);
    }

    @Override
    public void onBackupFileList(BackupFileRet backupFileRet) {
        List<GridBean> gridBeans = new ArrayList<>();
        for (BackupFileRet.DataBean dataBean : backupFileRet.getData()) {
            String path;
            // Existing local files are shown from disk, with a thumbnail request only when the
            // record has none. Cloud-only files use the decrypted thumbnail URL, or the decrypted
            // video URL plus a thumbnail request when no thumbnail exists.
            boolean exists = new File(dataBean.getLocalPath()).exists();
            if (exists) {
                path = dataBean.getLocalPath();
                if (StringUtils.isEmpty(dataBean.getThumbnail())) {
                    ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), dataBean.getLocalPath());
                }
            } else {
                if (!StringUtils.isEmpty(dataBean.getThumbnail())) {
                    path = CloudUrlHelper.getInstance().getDecryptUrl("http://media-bucket.example/" + dataBean.getThumbnail(), dataBean.getThumbEncryptKey());
                } else {
                    path = CloudUrlHelper.getInstance().getDecryptUrl("http://media-bucket.example/" + dataBean.getCloudPath(), dataBean.getEncryptKey());
                    ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), path);
                }
            }
            // This id format is what every split on "|" in both activities depends on.
            String idsAttr = dataBean.getId() + "|" + dataBean.getLocalPath() + "|" + dataBean.getCloudPath() + "|"
                    + dataBean.getThumbnail() + "|" + dataBean.getEncryptKey();
            GridBean gridBean = new GridBean(idsAttr, path,
                    dataBean.getFileSize(),
                    dataBean.getCreateDate(), exists);
            String title;
            // Date sorts title each tile by creation date; other sorts title it by file size.
            if (SortType.BY_LAST_MODIFIED_ASC.equals(sortType) || SortType.BY_LAST_MODIFIED_DES.equals(sortType)) {
                title = TimeUtils.date(dataBean.getCreateDate());
            } else {
                title = this.gridPresenter.getVideoTitle(dataBean.getFileSize());
            }
            gridBean.setTitle(title);
            gridBeans.add(gridBean);
        }
        // No adapter means a first page, which replaces the source; otherwise the page is appended
        // and the load-more spinner stops.
        synchronized (gridBeanList) {
            if (this.gridAdapter == null) {
                BaseGridViewActivity.setSourceBean(gridBeans);
                updateSource();
            } else {
                gridBeanList.addAll(gridBeans);
                this.refreshLayout.finishLoadmore();
                this.refreshLayout.setAutoLoadMore(true);
            }
            this.refreshView();

            // A short page ends paging: 45 of 60 records turns load-more off.
            if (gridBeans.size() < PAGE_SIZE) {
                this.refreshLayout.setEnableLoadmore(false);
                this.refreshLayout.setAutoLoadMore(false);
            }
        }
        // Forwards the new tiles to the player so its lists grow in step with the grid.
        EventBus.getDefault().post(new AddCloudFileEvent(gridBeans));
    }

    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();
        // The offset is the number of tiles already shown, so each request continues where the
        // grid ends.
        this.presenter.getBackupFile(2, PAGE_SIZE, this.gridAdapter.getCount(), sortType);
    }

    @Override
    public void onDeleteFinish() {
        this.resetStatus();
    }

    @Override
    public void onRecoverOne() {
        this.consumeNum++;
        // Advances the restore dialog by one finished item out of selectNum.
        this.loadingNum(getString(R.string.restoring), this.consumeNum, this.selectNum);
    }

    @Override
    public void onRecoverFinish() {
        this.loadingOver(getString(R.string.restore_success));
        // Counters are cleared so the next restore counts from zero.
        this.resetStatus();
        this.selectNum = 0;
        this.consumeNum = 0;
    }
}
