/*
 * Lists video groups loaded by VideoGroupPresenter and opens the videos of a tapped group in
 * VideoBaseGridActivity. onCreate builds the list, asks the presenter for groups, then registers
 * with EventBus; onVideos fills the adapter, hides the loading layout and inflates an empty tip
 * when there are no groups. The tapped row's index is kept in currentItem so that a later
 * DeleteVideoNumEvent can lower that group's count or drop the row. The save and delete callbacks
 * drive the base class's loading display.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.ProgressEvent;
import com.talnovex.CleanSpirit.module.grid.BaseGridViewActivity;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoGroupAdapter;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoGroupPresenter;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
import com.talnovex.CleanSpirit.module.video.bean.VideoGroupBean;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoGroupActivity extends BaseActivity implements VideoGroupView, BaseListAdapter.onInternalClickListener {

	private final VideoGroupPresenter videoGroupPresenter = new VideoGroupPresenter(this);
	private VideoGroupAdapter videoGroupAdapter;
	private View mLoadingLayout;

	/**
	 * mTotalNum is the number to save and mHasCleanNum the number saved so far; onSaveNum resets
	 * both for each batch.
	 */
	private int mTotalNum;
	private int mHasCleanNum;
	/**
	 * Index of the last tapped row, read by the DeleteVideoNumEvent handler; it starts at 0.
	 */
	private int   currentItem = 0;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_video_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		initUi();
		videoGroupPresenter.getVideos();
		// Registered here and unregistered in onDestroy, so the event handlers run only while the
		// activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initUi() {
		ListView listView = findViewById(R.id.list);
		progressBar = findViewById(R.id.loading_progress);
		videoGroupAdapter = new VideoGroupAdapter(this);
		listView.setAdapter(videoGroupAdapter);
		// Taps on a row and on its checkbox both reach onClickListener; both set currentItem, but
		// only root_layout opens the group.
		videoGroupAdapter.setOnInViewClickListener(R.id.root_layout,this);
		videoGroupAdapter.setOnInViewClickListener(R.id.checkbox,this);
		mLoadingLayout = findViewById(R.id.loading_layout);
	}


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
	public void onClickListener(View parentV, View v, Integer position, Object values) {
		currentItem = position;
		if (v.getId() == R.id.root_layout) {
			// Skips a position that is no longer in the adapter's list.
			if (videoGroupAdapter.getList().size() > position) {
				videoGroupPresenter.getVideoBySource(videoGroupAdapter.getList()
						.get(position).getSource());
			}


		}
	}


	@Override
	public void onVideos(List<VideoGroupBean> beans) {
		videoGroupAdapter.setList(beans);
		mLoadingLayout.setVisibility(View.GONE);
		if (beans.size() == 0) {
			// The null check covers a stub that is no longer in the layout, as after an earlier
			// inflate.
			ViewStub emptyViewStub = (ViewStub)findViewById(R.id.empty_tip);
			if(emptyViewStub!=null)
				emptyViewStub.inflate();
		}
	}

	@Override
	public void onSourceVideo(List<VideoBean> video,String group) {
		if (video == null)
			return;

		// The videos go over in a new ArrayList through the static setSourceBean; the intent
		// carries only the title, source "local" and type "video".
		ArrayList<VideoBean> tempList = new ArrayList<>(video);
		Intent intent = new Intent(this, VideoBaseGridActivity.class);
		intent.putExtra(BaseGridViewActivity.EXTRA_TITLE,group);
		intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE,"local");
		intent.putExtra(BaseGridViewActivity.EXTRA_TYPE,"video");
		BaseGridViewActivity.setSourceBean(tempList);
		startActivity(intent);
	}

	@Override
	public void onSaveNum(int total) {
		// The base class starts the loading display before the counters are reset for this batch.
		beginLoading(total);
		mTotalNum = total;
		mHasCleanNum = 0;
	}

	@Override
	public void onSaveOne() {
		mHasCleanNum++;
		loadingNum( getString(R.string.saving),mHasCleanNum, mTotalNum);
	}

	@Override
	public void onSaveOver() {
		loadingOver(getString(R.string.save_video_ok));
	}

	@Override
	public void onDeleteProgress(int progress) {
		// Posted to the UI thread; progress is a value out of 100.
		runOnUiThread(()-> loadingNum(getString(R.string.deleting),progress,100));
	}

	@Override
	public void onDeleteOver(long success, List<String> failed) {
		// success is formatted as a file size; the failed list is not used.
		runOnUiThread(()-> loadingOver( getString(R.string.clean_finish) + Formatter.formatFileSize(success)));
	}

	@Override
	public void onBackPress() {
		super.onBackPress();
		// finish comes after the base class handling so back closes this screen.
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteVideoNumEvent event) {
		// If the open group has 5 videos and the event reports 2 deleted, aNum is 3 and the count
		// becomes 3; reporting 5 or more removes the row. This relies on currentItem still
		// pointing at the group that was opened.
		int aNum = videoGroupAdapter.getList().get(currentItem).getNum()
				- event.getNum();
		if (aNum > 0) {
			videoGroupAdapter.getList().get(currentItem).setNum(aNum);
		} else {
			videoGroupAdapter.getList().remove(currentItem);
		}
		videoGroupAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ProgressEvent progressEvent) {
		// Each ProgressEvent sets the loading bar directly to its progress value.
		progressBar.setProgress(progressEvent.getProgress());
	}
}
