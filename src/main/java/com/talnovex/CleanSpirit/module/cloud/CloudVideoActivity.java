/*
 * Lists backed-up cloud videos in the inherited grid, fetching 60 at a time and packing id, local
 * path, cloud path and thumbnail into each item's "|"-joined id. A tap opens CloudPlayerActivity
 * with the whole tapped list and the current sort order. Video-delete events remove an item by
 * local path, and recover events flag an item. Thumbnails are generated for any video without one,
 * from the local file or, if that is gone, from the cloud file address.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.cache.MemoryCache;
import com.talnovex.CleanSpirit.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverVideoEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudPresenter;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.grid.GridViewActivity;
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

public class CloudVideoActivity extends GridViewActivity implements Cloud2View {
	private static final String COSPATH = "http://backup-cloud.example/";
	private CloudPresenter presenter = new CloudPresenter(this);
	/**
	 * A reply shorter than this many videos is treated as the last page.
	 */
	private final int PAGE_SIZE = 60;
	/**
	 * selectNum is the restore total and consumeNum the number finished so far; onRecoverFinish
	 * sets both back to zero.
	 */
	private int selectNum;
	private int consumeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the save and upload actions and wires only the recover action to this activity's
		// click handler.
		findViewById(R.id.save_layout).setVisibility(View.GONE);
		findViewById(R.id.upload_layout).setVisibility(View.GONE);
		findViewById(R.id.recover_layout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A null adapter means nothing is loaded yet, so page one is requested newest first;
		// otherwise the grid is only redrawn.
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
		MobclickAgent.onPause(this);
	}

	private void resetData() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mediaLine.setVisibility(View.GONE);
		mediaLayout.setVisibility(View.GONE);
		// Requests the first page: offset 0, PAGE_SIZE items, in the current sort order.
		presenter.getBackupFile(2, PAGE_SIZE, 0, sortType);
	}

	@Override
	protected void resetSortBy(SortType type) {
		super.resetSortBy(type);
		resetData();
		// With the adapter null, the next onBackupFileList replaces the list instead of appending
		// to it.
		gridAdapter = null;
	}

	@Override
	public void onItemClick(int position, List<GridBean> videoList) {
		// Taps are ignored when the list is null or the position is past its end.
		if (videoList != null && videoList.size() > position) {
			List<String> pathList = new ArrayList<>();
			List<String> cloudPathList = new ArrayList<>();

			for (GridBean gridBean : videoList) {
				// Field 1 (local path) and field 2 (cloud path) go into the lists at the item's
				// own index, so extra_pos points at the same video in both.
				String[] arr=gridBean.getId().split("\\|");
				String path =arr[1];
				String cloudPath=arr[2];
				pathList.add(path);
				cloudPathList.add(cloudPath);
			}
			Intent intent = new Intent();
			intent.putExtra("extra_pos", position);
			intent.putExtra("order_type", presenter.getOrderType(sortType));
			intent.setClass(this, CloudPlayerActivity.class);
			// The path lists go to the player through a static setter rather than the intent.
			CloudPlayerActivity.setUrlList(pathList, cloudPathList);
			startActivity(intent);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RequestMoreCloudEvent event) {
		onLoadMoreData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteVideoEvent event) {
		String path = event.getPath();

		synchronized (gridBeanList) {
			// An explicit iterator lets it.remove() drop the match during the walk. refreshView
			// runs once, and the break ends the loop.
			Iterator<GridBean> it = gridBeanList.iterator();
			while (it.hasNext()) {
				GridBean gridBean = it.next();
				if (gridBean.getId().split("\\|")[1].equals(path)) {
					it.remove();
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
				if (gridBean.getId().split("\\|")[1].equals(localPath)) {
					// Only the flag changes here, with no redraw; onResume redraws once the
					// adapter exists.
					gridBean.setCloudTag(true);
					break;
				}
			}
		}
	}

	@Override
	public void onDeleteItems(List<GridBean> deleteList) {
		final List<String> idList = new ArrayList<>();
		final List<String> localPathList = new ArrayList<>();
		for (GridBean gridBean : deleteList) {
			String[] arr = gridBean.getId().split("\\|");
			// Field 0 is the server id for the cloud delete. Field 1 is the local path for the
			// local record cleanup.
			idList.add(arr[0]);
			localPathList.add(arr[1]);
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(CloudVideoActivity.this);
		builder.setMessage("\t\t" + getString(R.string.delete_confirm));
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(getString(R.string.sure),
				(dialog, which) -> {
					dialog.dismiss();
					synchronized (gridBeanList) {
						gridPresenter.delete(gridBeanList);
					}

					presenter.delete(idList);

					for (String path : localPathList) {
						SqLiteProxy.instance().execSQL("backuped.db", "delete from backuped where localPath=?", new Object[]{path});
						MemoryCache.instance().removeBackup(path);
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("source", "net");
					// This analytics event is reported with the application context, not the
					// activity.
					MobclickAgent.onEvent(MyApplication.getContext(), "DeleteVideoInGallery", map);
				});

		builder.setNegativeButton(getString(R.string.cancel),
				(dialog, which) -> dialog.dismiss());

		builder.create().show();
	}

	@Override
	public void onRecover(List<GridBean> list) {
		// This count is the progress total that onRecoverOne counts toward.
		selectNum = list.size();
		beginLoading(getString(R.string.restoring), selectNum);
		presenter.recover(list);
	}

	@Override
	public void onBackupFileList(BackupFileRet ret) {
		List<GridBean> list = new ArrayList<>();
		for (BackupFileRet.DataBean dataBean : ret.getData()) {
			File file = new File(dataBean.getLocalPath());
			boolean deviceTag = file.exists();
			String path;
			// A local file without a thumbnail gets one built from that file. If the file is gone
			// and no thumbnail exists, the grid shows the cloud file address and a thumbnail is
			// built from it.
			if (deviceTag) {
				path = dataBean.getLocalPath();
				if (StringUtils.isEmpty(dataBean.getThumbnail())) {
					ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), dataBean.getLocalPath());
				}
			} else {
				if (!StringUtils.isEmpty(dataBean.getThumbnail())) {
					path = COSPATH + dataBean.getThumbnail();
				} else {
					path = COSPATH + dataBean.getCloudPath();
					ServiceProxy.instance().initVideoThumbnail(dataBean.getId(), path);
				}
			}
			// id format: id|localPath|cloudPath|thumbnail
			GridBean gridBean = new GridBean(dataBean.getId() + "|" + dataBean.getLocalPath() + "|" + dataBean.getCloudPath() + "|" + dataBean.getThumbnail(),
					path, dataBean.getFileSize(), dataBean.getCreateDate(), deviceTag);
			String title;
			// Date sorts title each item by its creation date; any other sort uses a size-based
			// title from gridPresenter.
			if (SortType.BY_LAST_MODIFIED_ASC.equals(sortType) || SortType.BY_LAST_MODIFIED_DES.equals(sortType)) {
				title = TimeUtils.date(dataBean.getCreateDate());
			} else {
				title = gridPresenter.getVideoTitle(dataBean.getFileSize());
			}
			gridBean.setTitle(title);
			list.add(gridBean);
		}

		synchronized (gridBeanList) {
			// A null adapter means a first page, which becomes the grid's source. Otherwise the
			// page is appended and the load-more spinner is stopped.
			if (gridAdapter == null) {
				setSourceBean(list);
				updateSource();
			} else {
				gridBeanList.addAll(list);
				refreshLayout.finishLoadmore();
				refreshLayout.setAutoLoadMore(true);
			}
			refreshView();
			// If 60 are requested and 20 come back, or none do, paging is switched off.
			if (list.size() < PAGE_SIZE) {
				refreshLayout.setEnableLoadmore(false);
				refreshLayout.setAutoLoadMore(false);
			}

		}
		// Broadcasts only this page's new items to EventBus subscribers.
		EventBus.getDefault().post(new AddCloudFileEvent(list));
	}

	@Override
	public void onLoadMoreData() {
		super.onLoadMoreData();
		// The next offset is the adapter's current item count, for example 60 after one full page,
		// so a first page must already be loaded.
		presenter.getBackupFile(2, PAGE_SIZE, gridAdapter.getCount(), sortType);
	}

	@Override
	public void onDeleteFinish() {
		resetStatus();
	}

	@Override
	public void onRecoverOne() {
		consumeNum++;
		// Advances the restore progress; unlike the image screen, no analytics event is sent per
		// item.
		loadingNum(getString(R.string.restoring), consumeNum, selectNum);
	}

	@Override
	public void onRecoverFinish() {
		loadingOver(getString(R.string.restore_success));
		resetStatus();
		// Clearing both counters prepares for the next restore run.
		selectNum = 0;
		consumeNum = 0;
	}
}
