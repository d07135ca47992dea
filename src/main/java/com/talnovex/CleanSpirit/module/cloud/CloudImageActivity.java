/*
 * Shows the user's backed-up cloud images in the inherited grid, fetching them from CloudPresenter
 * 120 at a time, newest first on the first load. Each grid item packs the server id, local path,
 * cloud path and thumbnail into its id, joined by "|", and the handlers split it to get the field
 * they need. Server results come back through the Cloud2View callbacks: onBackupFileList builds or
 * extends the list, and onRecoverOne and onRecoverFinish drive the restore progress. EventBus
 * events remove an item, flag an item as recovered, or ask for the next page.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.cache.MemoryCache;
import com.talnovex.CleanSpirit.module.cloud.bean.AddCloudFileEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.bean.DeleteCloudImageEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.RecoverImageEvent;
import com.talnovex.CleanSpirit.module.cloud.bean.RequestMoreCloudEvent;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudPresenter;
import com.talnovex.CleanSpirit.module.cloud.view.Cloud2View;
import com.talnovex.CleanSpirit.module.grid.GridViewActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.service.ServiceProxy;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.TimeUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudImageActivity extends GridViewActivity implements Cloud2View {
	private static final String TAG = CloudImageActivity.class.getSimpleName();
	private static final String COSPATH = "http://backup-cloud.example/";
	private CloudPresenter presenter = new CloudPresenter(this);
	/**
	 * A reply shorter than this is treated as the last page, and onBackupFileList then turns
	 * paging off.
	 */
	private final int PAGE_SIZE=120;
	/**
	 * selectNum is the number of items chosen for restore and consumeNum the number reported done;
	 * onRecoverFinish sets both back to zero.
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
		// A null adapter means nothing is loaded yet (first resume, or after resetSortBy), so page
		// one is requested newest first. Otherwise the grid is only redrawn, for example to show
		// flags changed by events.
		if (gridAdapter == null) {
			sortType = SortType.BY_LAST_MODIFIED_DES;
			resetSortBy(sortType);
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RequestMoreCloudEvent event) {
		onLoadMoreData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteCloudImageEvent event) {
		// Finds the item whose second "|" field equals the event's local path. The break right
		// after the removal stops the for-each before it touches the changed list.
		synchronized (gridBeanList) {
			for (GridBean gridBean : gridBeanList) {
				String[] arr = gridBean.getId().split("\\|");
				if (event.getLocalPath().equals(arr[1])) {
					gridBeanList.remove(gridBean);
					break;
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RecoverImageEvent event) {
		synchronized (gridBeanList) {
			for (GridBean gridBean : gridBeanList) {
				String[] arr = gridBean.getId().split("\\|");
				if (event.getLocalPath().equals(arr[1])) {
					// The item stays in the list and only its flag changes; the redraw follows
					// outside the lock.
					gridBean.setCloudTag(true);
					break;
				}
			}
		}
		gridAdapter.notifyDataSetChanged();
	}

	private void resetData(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mediaLine.setVisibility(View.GONE);
		mediaLayout.setVisibility(View.GONE);
		// Requests the first page: offset 0, PAGE_SIZE items, in the current sort order.
		presenter.getBackupFile(1,PAGE_SIZE,0, sortType);
	}

	@Override
	protected void resetSortBy(SortType type) {
		super.resetSortBy(type);
		resetData();
		// With the adapter null, the next onBackupFileList installs a fresh list through
		// setSourceBean instead of appending.
		gridAdapter = null;
	}

	@Override
	public void onItemClick(int position, List<GridBean> imageList) {
		Intent intent = new Intent( CloudImageActivity.this,CloudFullScreenImageActivity.class);
		ArrayList<String> sourceList = new ArrayList<>();
		ArrayList<String> idList = new ArrayList<>();
		ArrayList<String> cloudPathList = new ArrayList<>();
		// For each item, the shown source is the local file if it still exists, else the cloud
		// path. An id that fails to split into enough fields throws inside the try, and that item
		// is left out of all three lists.
		for (GridBean gridBean : gridBeanList) {
			try {
				String[] arr = gridBean.getId().split("\\|");
				File file = new File(arr[1]);
				if (file.exists()) {
					sourceList.add(arr[1]);
				} else {
					sourceList.add(arr[2]);
				}
				idList.add(arr[1]);
				cloudPathList.add(arr[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The three lists go to the full-screen screen through a static setter; only the position
		// travels as an intent extra.
		CloudFullScreenImageActivity.setSource(sourceList,idList,cloudPathList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onDeleteItems(List<GridBean> deleteList) {
		final List<String> idList = new ArrayList<>();
        final List<String> localPathList = new ArrayList<>();
		for(GridBean gridBean:deleteList){
			String[] arr=gridBean.getId().split("\\|");
			// Field 0 is the server id used for the cloud delete. Field 1 is the local path used
			// to clear the local backup records.
			idList.add(arr[0]);
			localPathList.add(arr[1]);
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(CloudImageActivity.this);
		builder.setMessage("\t\t"+getString(R.string.delete_confirm));
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(getString(R.string.sure),
				(dialog, which) -> {
					dialog.dismiss();
					synchronized (gridBeanList){
						gridPresenter.delete(gridBeanList);
					}
					presenter.delete(idList);

					for (String path : localPathList){
						// Runs a parameterized delete by local path on the backuped table of
						// backuped.db, then drops the matching in-memory backup entry.
						SqLiteProxy.instance().execSQL("backuped.db","delete from backuped where localPath=?",new Object[]{path});
						MemoryCache.instance().removeBackup(path);
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("source", "net");
					MobclickAgent.onEvent(CloudImageActivity.this, "DeleteImageInGallery",map);
				});

		builder.setNegativeButton(getString(R.string.cancel),
				(dialog, which) -> dialog.dismiss());

		builder.create().show();
	}

	@Override
	public void onRecover(List<GridBean> list) {
		// This count is the progress total that onRecoverOne counts toward.
		selectNum=list.size();
		beginLoading(getString(R.string.restoring),selectNum);
		presenter.recover(list);
	}

	@Override
	public void onBackupFileList(BackupFileRet ret) {
		List<GridBean> list = new ArrayList<>();
		// An item whose local file exists shows that file. Otherwise it shows the cloud thumbnail,
		// or the full cloud file when no thumbnail is recorded.
		for (BackupFileRet.DataBean dataBean : ret.getData()) {
			File file=new File(dataBean.getLocalPath());
			boolean deviceTag=file.exists();
			String path;
			if (deviceTag) {
				path = dataBean.getLocalPath();
				// A local file with no recorded thumbnail gets one generated, but only when the
				// cloud path ends in ".jpg" or ".JPG"; "a.png", for example, is skipped.
				if(StringUtils.isEmpty(dataBean.getThumbnail())){
					if(dataBean.getCloudPath().endsWith(".jpg")||dataBean.getCloudPath().endsWith(".JPG")){
						ServiceProxy.instance().initImageThumbnail(dataBean.getId(),dataBean.getLocalPath());
					}
				}
			} else {
				path= !StringUtils.isEmpty(dataBean.getThumbnail())?COSPATH+dataBean.getThumbnail():COSPATH+dataBean.getCloudPath();
			}
			// id format: id|localPath|cloudPath|thumbnail
			GridBean gridBean=new GridBean(dataBean.getId()+"|"+dataBean.getLocalPath()+"|"+dataBean.getCloudPath()+"|"+dataBean.getThumbnail(), path, dataBean.getFileSize(), dataBean.getCreateDate(),deviceTag);
			String title;
			// Date sorts title each item by its creation date; any other sort uses a size-based
			// title from gridPresenter.
			if (SortType.BY_LAST_MODIFIED_ASC.equals(sortType) || SortType.BY_LAST_MODIFIED_DES.equals(sortType)) {
				title = TimeUtils.date(dataBean.getCreateDate());
				MyLog.d(TAG,"title: "+title+" "+dataBean.getCreateDate()+" "+dataBean.getCloudPath());
			} else {
				title = gridPresenter.getImageTitle(dataBean.getFileSize());
			}
			gridBean.setTitle(title);
			list.add(gridBean);
		}

		synchronized (gridBeanList){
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
			// If 120 are requested and 45 come back, or none do, load-more is switched off because
			// no further page is expected.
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
		// The next offset is the adapter's current item count, for example 120 after one full
		// page. This needs a non-null adapter, so it only works once a first page has loaded.
		presenter.getBackupFile(1,PAGE_SIZE , gridAdapter.getCount(), sortType);
	}

	@Override
	public void onDeleteFinish() {
		resetStatus();
	}

	@Override
	public void onRecoverOne() {
		consumeNum++;
		// Advances the restore progress, for example to 3 of 10.
		loadingNum(getString(R.string.restoring),consumeNum,selectNum);
		MobclickAgent.onEvent(this,"RecoverImage");
	}

	@Override
	public void onRecoverFinish() {
		loadingOver(getString(R.string.restore_success));
		resetStatus();
		// Clearing both counters prepares for the next restore run.
		selectNum=0;
		consumeNum=0;
	}
}
