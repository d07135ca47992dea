/*
 * Lists local videos grouped by source and opens a grid screen for the group the user taps. The
 * presenter loads the groups on start, and onVideos fills the adapter and hides the loading
 * layout. currentItem remembers the tapped row, so later deletion-count events can update that
 * row's number or remove the row. Save and delete callbacks drive the loading dialog, and a
 * ProgressEvent moves the progress bar.
 */
package com.talnovex.clean.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.clean.R;
import com.talnovex.clean.app.bean.ProgressEvent;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.video.Presenter.VideoGroupAdapter;
import com.talnovex.clean.module.video.Presenter.VideoGroupPresenter;
import com.talnovex.clean.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.clean.module.video.bean.VideoBean;
import com.talnovex.clean.module.video.bean.VideoGroupBean;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoGroupActivity extends BaseActivity implements VideoGroupView, BaseListAdapter.onInternalClickListener {

    private final VideoGroupPresenter videoGroupPresenter = new VideoGroupPresenter(this);
    private VideoGroupAdapter videoGroupAdapter;
    private View mLoadingLayout;
    private ProgressBar progressBar;
    /**
     * Items saved so far; mTotalNum is the count given to onSaveNum, and both reset when a new
     * save begins.
     */
    private int mHasCleanNum;
    private int mTotalNum;
    /**
     * Row last clicked; DeleteVideoNumEvent changes the count of this row, so it must point at the
     * group whose grid was opened.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_video_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        initUi();
        // Loading starts before this screen registers with EventBus, so events posted in between
        // are not delivered here.
        videoGroupPresenter.getVideos();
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

        videoGroupAdapter.setOnInViewClickListener(R.id.root_layout, this);
        videoGroupAdapter.setOnInViewClickListener(R.id.checkbox, this);

        mLoadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(View parentView, View v, Integer position, Object values) {
        // Every click sets currentItem, including checkbox clicks, which otherwise do nothing
        // here.
        currentItem = position;
        if (v.getId() == R.id.root_layout) {
            if (videoGroupAdapter.getList().size() > position) {
                String source = videoGroupAdapter.getList().get(position).getSource();
                videoGroupPresenter.getVideoBySource(source);
            }
        }

    }

    @Override
    public void onVideos(List<VideoGroupBean> data) {
        videoGroupAdapter.setList(data);
        mLoadingLayout.setVisibility(View.GONE);
        // With no groups, the empty-tip stub is inflated. After inflation the stub is no longer in
        // the layout, so findViewById returns null and the null check skips it on later calls.
        if (data.size() == 0) {
            ViewStub viewStub = findViewById(R.id.empty_tip);
            if (viewStub != null) {
                viewStub.inflate();
            }
        }
    }

    @Override
    public void onSourceVideo(List<VideoBean> allVideoList, String title) {
        if (allVideoList != null) {
            // The videos go to the grid screen through a static setter, while the title, source
            // and type go in the intent extras.
            List<GridBean> arrayList = new ArrayList<>(allVideoList);

            Intent intent = new Intent(this, VideoBaseGridActivity.class);
            intent.putExtra(BaseGridViewActivity.EXTRA_TITLE, title);
            intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE, "local");
            intent.putExtra(BaseGridViewActivity.EXTRA_TYPE, "video");
            BaseGridViewActivity.setSourceBean(arrayList);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteVideoNumEvent event) {
        // Subtracts the deleted count from the current row and removes the row when nothing is
        // left. For example, a row of 5 with 2 deleted shows 3, and with 5 deleted the row is
        // removed.
        int num = videoGroupAdapter.getList().get(currentItem).getNum() - event.getNum();
        if (num > 0) {
            videoGroupAdapter.getList().get(currentItem).setNum(num);
        } else {
            videoGroupAdapter.getList().remove(currentItem);
        }
        videoGroupAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        progressBar.setProgress(event.getProgress());
    }

    @Override
    public void onSaveNum(int num) {
        // Starts the dialog with the total and resets the counter, so onSaveOne counts from 0 up
        // to this number.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.saving), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver(getString(R.string.save_video_ok));
    }

    @Override
    public void onDeleteProgress(int progress) {
        // Delete progress is posted to the UI thread so the dialog can be updated from a
        // worker-thread callback.
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> pathList) {
        runOnUiThread(() -> loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size)));
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        finish();
    }
}
