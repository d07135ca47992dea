/*
 * Shows the user's backed-up cloud videos as a paged grid, and handles playback, deletion and
 * recovery of those videos. Each backup record from the presenter becomes a GridBean whose id
 * packs the record id, local path, cloud path and thumbnail, joined by pipes. Every handler later
 * splits that id to recover those parts. Pages are requested from the presenter with the current
 * item count as the offset. A short page turns load-more off. Recovery progress is counted in two
 * fields that are reset when the presenter reports the end. EventBus handlers keep the grid in
 * step with deletions, recoveries and load-more requests coming from other screens.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverVideoEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudPresenter;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.grid.BaseGridViewActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.TimeUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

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
     * The presenter receives this activity as its Cloud2View and reports back through
     * onBackupFileList, onRecoverOne, onRecoverFinish and onDeleteFinish.
     */
    private final CloudPresenter presenter = new CloudPresenter(this);

    /**
     * Items per request. A page with fewer items than this is taken as the last one, and the
     * adapter's item count becomes the next offset.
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
        // With no adapter yet, this is the first load: the sort defaults to newest-modified first
        // and data is fetched. Later resumes only redraw, which also shows cloud tags that the
        // RecoverVideoEvent handler set without refreshing.
        if (gridAdapter == null) {
            sortType = SortType.BY_LAST_MODIFIED_DES;
            resetSortBy(sortType);
        } else {
            gridAdapter.notifyDataSetChanged();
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

    private void resetData() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mediaLine.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
        presenter.getBackupFile(2, PAGE_SIZE, 0, sortType);
    }

    @Override
    protected void resetSortBy(SortType sortType) {
        super.resetSortBy(sortType);
        resetData();
        // A null adapter makes the next onBackupFileList call take its first-page branch, which
        // replaces the grid source instead of appending to it.
        gridAdapter = null;
    }

    @Override
    public void onItemClick(int position, List<GridBean> gridBeanList) {
        if (gridBeanList != null) {
            if (gridBeanList.size() > position) {
                List<String> cloudList = new ArrayList<>();
                List<String> localList = new ArrayList<>();
                for (GridBean gridBean : gridBeanList) {
                    String id = gridBean.getId();
                    // Ids have the form "id|localPath|cloudPath|thumbnail", built in
                    // onBackupFileList, so index 1 is the local path and index 2 the cloud path.
                    // Any part that contains a pipe would shift these indexes.
                    String[] args = id.split("\\|");
                    String localPath = args[1];
                    String cloudPath = args[2];
                    localList.add(localPath);
                    cloudList.add(cloudPath);
                }
                Intent intent = new Intent();
                intent.putExtra("extra_pos", position);
                intent.putExtra("order_type", presenter.getOrderType(sortType));
                intent.setClass(this, CloudPlayerActivity.class);
                // The player gets the full local and cloud lists in matching order through a
                // static setter, and uses "extra_pos" to start at the tapped item.
                CloudPlayerActivity.setUrlList(localList, cloudList);
                startActivity(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestMoreCloudEvent event) {
        onLoadMoreData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteVideoEvent event) {
        String path = event.getPath();
        // Only the first item whose local path matches is removed, and the view is refreshed once
        // before the loop stops.
        synchronized (gridBeanList) {
            Iterator<GridBean> iterator = gridBeanList.iterator();
            while (iterator.hasNext()) {
                GridBean gridBean = iterator.next();
                String[] args = gridBean.getId().split("\\|");
                String localPath = args[1];
                if (localPath.equals(path)) {
                    iterator.remove();
                    refreshView();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecoverVideoEvent event) {
        String localPath = event.getLocalPath();

        synchronized (gridBeanList) {
            for (GridBean gridBean : gridBeanList) {
                String[] args = gridBean.getId().split("\\|");
                String path = args[1];
                if (path.equals(localPath)) {
                    // Only the flag is changed here and nothing is redrawn. The next
                    // notifyDataSetChanged, for example in onResume, makes the tag visible.
                    gridBean.setCloudTag(true);
                    break;
                }
            }
        }

    }

    @Override
    public void onDeleteItems(final List<GridBean> gridBeans) {
        final List<String> idList = new ArrayList<>();
        final List<String> pathList = new ArrayList<>();
        for (GridBean gridBean : gridBeans) {
            String[] args = gridBean.getId().split("\\|");
            idList.add(args[0]);
            String localPath = args[1];
            pathList.add(localPath);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("\t\t" + getString(R.string.delete_confirm));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();
            synchronized (gridBeanList) {
                // The grid is updated through gridPresenter, the presenter deletes the records by
                // their ids, and then each local path is removed from the backup database and from
                // AppStatusInfo.
                gridPresenter.delete(gridBeanList);
            }
            presenter.delete(idList);
            for (String path : pathList) {
                SqLiteProxy.instance().execSql("backuped.db", "delete from backuped where localPath=?", new Object[]{path});
                AppStatusInfo.instance().removeBackup(path);
            }

            Map<String, String> config = new HashMap<>();
            config.put("source", "net");
        });

        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    private int selectNum, consumeNum;

    @Override
    public void onRecover(List<GridBean> gridBeans) {
        // The selected count is kept so that onRecoverOne can report progress against it. For
        // example, with 3 selected the progress goes 1/3, 2/3, 3/3.
        selectNum = gridBeans.size();
        beginLoading(getString(R.string.restoring), selectNum);
        presenter.recover(gridBeans);
    }


    @Override
    public void onBackupFileList(BackupFileRet backupFileRet) {
        List<GridBean> dataList = new ArrayList<>();
        for (BackupFileRet.DataBean dataBean : backupFileRet.getData()) {
            File file = new File(dataBean.getLocalPath());
            boolean isExist = file.exists();
            String url;
            // When the local file is present it is shown directly, and a thumbnail is generated
            // from it only when the record has none.
            if (isExist) {
                url = dataBean.getLocalPath();
                if (StringUtils.isEmpty(dataBean.getThumbnail()))
                    ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), dataBean.getLocalPath());
            } else {
                // When the local file is gone, the stored thumbnail on remote storage is used. If
                // there is no thumbnail, the cloud file itself is the image source, and a
                // thumbnail is requested from that remote address.
                if (!StringUtils.isEmpty(dataBean.getThumbnail()))
                    url = "http://cloud-storage.example/" + dataBean.getThumbnail();
                else {
                    url = "http://cloud-storage.example/" + dataBean.getCloudPath();
                    ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), url);
                }
            }

            GridBean gridBean = new GridBean(dataBean.getId() + "|" + dataBean.getLocalPath() + "|" + dataBean.getCloudPath() + "|" + dataBean.getThumbnail()
                    , url, dataBean.getFileSize(), dataBean.getCreateDate(), isExist);
            String title;
            // Titles group items by creation date for either last-modified sort, and by size group
            // for any other sort.
            if (SortType.BY_LAST_MODIFIED_ASC.equals(sortType) || SortType.BY_LAST_MODIFIED_DES.equals(sortType)) {
                title = TimeUtils.date(dataBean.getCreateDate());
            } else {
                title = gridPresenter.getVideoTitle(dataBean.getFileSize());
            }
            gridBean.setTitle(title);
            dataList.add(gridBean);
        }

        synchronized (gridBeanList) {
            // A null adapter means a first page, which becomes the new grid source. Otherwise the
            // page is appended and the load-more spinner is closed.
            if (gridAdapter == null) {
                BaseGridViewActivity.setSourceBean(dataList);
                updateSource();
            } else {
                gridBeanList.addAll(dataList);
                refreshLayout.finishLoadmore();
                refreshLayout.setAutoLoadMore(true);
            }
            refreshView();

            // For example, a page of 45 items, which is fewer than 60, disables both manual and
            // automatic load-more, because no further page is expected.
            if (dataList.size() < PAGE_SIZE) {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
        }
        // The event carries only the items of this page, not the whole grid.
        AddCloudFileEvent event = new AddCloudFileEvent(dataList);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();
        // The offset is the number of items already loaded. After two full pages, for example, the
        // request starts at 120. An adapter must already exist when this runs.
        presenter.getBackupFile(2, PAGE_SIZE, gridAdapter.getCount(), sortType);
    }

    @Override
    public void onDeleteFinish() {
        resetStatus();
    }

    @Override
    public void onRecoverOne() {
        // Counts each recovered item and updates the progress shown against selectNum.
        consumeNum++;
        loadingNum(getString(R.string.restoring), consumeNum, selectNum);
    }

    @Override
    public void onRecoverFinish() {
        loadingOver(getString(R.string.restore_success));
        resetStatus();
        // Both counters are reset so that the next recovery starts again from 0.
        selectNum = 0;
        consumeNum = 0;
    }

}
