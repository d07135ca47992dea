/*
 * Shows a grid of local videos and runs save, delete and cloud upload actions through
 * VideoGridPresenter, which reports back through the VideoGridView callbacks. Save progress is
 * counted here: onSaveNum sets the total, each onSaveOne advances a counter, and onSaveFinish
 * closes the loading display and zeroes both counters. Delete, upload and no-file callbacks wrap
 * their UI work in runOnUiThread, so they can be called off the main thread. EventBus events
 * remove a deleted video from the shared gridBeanList or mark a backed-up one with a cloud tag,
 * then refresh the adapter.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.cloud.BackupCloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.grid.BaseGridViewActivity;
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

public class VideoBaseGridActivity extends BaseGridViewActivity implements VideoGridView{

	/**
	 * Presenter bound to this activity as its view, and told in onDestroy when the activity goes
	 * away.
	 */
	private final VideoGridPresenter presenter = new VideoGridPresenter(this);

	public VideoBaseGridActivity() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}


	/**
	 * The toolbar's up arrow acts like the back button; every other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			//这个只是标题栏的返回键监听
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(int position, List<GridBean> gridBeans) {
		// A null list or an out-of-range position opens nothing.
		if (gridBeans != null && gridBeans.size() > position) {

			// The player gets the whole list through a static setter, and "extra_pos" picks the
			// start; tapping the third video passes 2.
			PlayerActivity.setUrlList(gridBeans);
			Intent intent = new Intent();
			intent.putExtra("extra_pos", position);
			intent.setClass(this, PlayerActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * consumeNum counts videos saved so far and selectNum the total from onSaveNum; only the save
	 * progress uses them.
	 */
	private int consumeNum;
	private int selectNum;

	@Override
	public void onSaveItems(List<GridBean> list) {
		presenter.save(list);
	}

	@Override
	public void onDeleteItems(List<GridBean> list) {
		// Delete progress uses a fixed scale of 100, matching the values onDeleteProgress
		// receives.
		beginLoading(getString(R.string.deleting),100);
		presenter.delete(list);
	}

	@Override
	public void onUploadItems(List<GridBean> list) {
		showLoading();
		presenter.upload(list);
	}

	@Override
	public void onSaveNum(int total) {
		selectNum = total;
		// Saving 5 videos shows 0 of 5 here, then 1/5, 2/5 and so on as each onSaveOne arrives.
		beginLoading( getString(R.string.saving),selectNum);
	}

	@Override
	public void onSaveOne() {
		consumeNum++;
		loadingNum( getString(R.string.saving),consumeNum, selectNum);

	}

	@Override
	public void onSaveFinish() {
		// The counters are zeroed so the next save batch counts from zero again.
		loadingOver( getString(R.string.save_video_ok));
		resetStatus();
		selectNum = 0;
		consumeNum = 0;
	}

	@Override
	public void onDeleteProgress(int progress) {
		runOnUiThread(()-> loadingNum(getString(R.string.deleting),progress,100));
	}

	@Override
	public void onDeleteOver(long size, List<String> isSuccess) {
		runOnUiThread(()-> {
			// size is formatted into a readable file size; the string list is not used here.
			loadingOver( getString(R.string.clean_finish) + Formatter.formatFileSize(size));
			resetStatus();
		});
	}

	@Override
	public void showNoSpaceTip() {
		// Upload stops at this point, so loading is closed before the dialog offers managing cloud
		// space or buying more.
		finishLoading();
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("\t\t" + getString(R.string.cloud_space_is_non));
		builder.setTitle(R.string.tip);
		builder.setNegativeButton(getString(R.string.manage_cloud_space),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(VideoBaseGridActivity.this,BackupCloudActivity.class));
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.buy_cloud_disk),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(VideoBaseGridActivity.this,CloudPayActivity.class));
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onUploadFinish(int n) {
		runOnUiThread(()-> {
			finishLoading();
			// Uses the add_upload_list text; the count n is not shown.
			Toasty.info(MyApplication.getContext(),R.string.add_upload_list,Toast.LENGTH_SHORT).show();
			resetStatus();
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteVideoEvent deleteVideoEvent) {
		// gridBeanList is locked while it is searched and changed. The break right after remove is
		// required, since continuing the for-each over the changed list would throw
		// ConcurrentModificationException.
		synchronized (gridBeanList){
			for(GridBean videoBean:gridBeanList){
				if(videoBean.getId().equals(deleteVideoEvent.getPath())){
					gridBeanList.remove(videoBean);
					break;
				}
			}
		}
		gridAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BackupVideoEvent backupVideoEvent) {
		// Only the first video whose id equals the backed-up path gets the cloud tag; the adapter
		// is refreshed inside the lock.
		synchronized (gridBeanList) {
			for (GridBean videoBean : gridBeanList) {
				if(videoBean.getId().equals(backupVideoEvent.getPath())){
					videoBean.setCloudTag(true);
					break;
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SkipDeleteEvent skipDeleteEvent) {
		// Only warns; the list is left as it is.
		Toasty.warning(this,R.string.skip_uploading).show();
	}

	@Override
	public void onNoFileTip() {
		// Closes loading and warns with the has_uploaded text instead of starting an upload.
		runOnUiThread(()-> {
			finishLoading();
			Toasty.warning(MyApplication.getContext(), getString(R.string.has_uploaded)
					, Toast.LENGTH_SHORT).show();
		});
	}
}
