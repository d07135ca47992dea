/*
 * Shows image folders as a list of groups, and opening a group fetches its images and hands them
 * to a grid screen. The presenter answers through the ImageGroupView callbacks, and the list
 * adapter reports row clicks back here. The clicked group's position is kept in currentItem, so a
 * later DeleteImageNumEvent from the event bus lowers that group's count or drops its row. Save
 * and delete callbacks drive the base activity's loading display, with a running count kept for
 * saves.
 */
package com.talnovex.CleanSpirit.module.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.ProgressEvent;
import com.talnovex.CleanSpirit.module.grid.BaseGridViewActivity;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.image.Presenter.ImageGroupAdapter;
import com.talnovex.CleanSpirit.module.image.Presenter.ImageGroupPresenter;
import com.talnovex.CleanSpirit.module.image.bean.CleanSkipImageEvent;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImageNumEvent;
import com.talnovex.CleanSpirit.module.image.bean.ImageBean;
import com.talnovex.CleanSpirit.module.image.bean.ImageGroupBean;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGroupActivity extends BaseActivity implements ImageGroupView, BaseListAdapter.onInternalClickListener {

    /**
     * Passing a WeakReference lets this activity be garbage collected even while the presenter
     * still holds its reference.
     */
    private final ImageGroupPresenter presenter = new ImageGroupPresenter(new WeakReference<>(this));
    private ImageGroupAdapter adapter;
    private ProgressBar progressBar;
    private View mLoadingLayout;
    /**
     * Position of the last clicked group, and the row index that DeleteImageNumEvent updates.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_image_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        initUi();
        presenter.getImages();
        // Registration is undone in onDestroy, and it is what lets the @Subscribe handlers below
        // receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }

    private void initUi() {
        ListView list = findViewById(R.id.list);
        adapter = new ImageGroupAdapter(this);
        list.setAdapter(adapter);
        progressBar = findViewById(R.id.loading_progress);
        // Both the row body and its checkbox report clicks to onClickListener, but only a
        // root_layout click opens the group.
        adapter.setOnInViewClickListener(R.id.root_layout, this);
        adapter.setOnInViewClickListener(R.id.checkbox, this);
        mLoadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImages(List<ImageGroupBean> groups) {
        adapter.setList(groups);
        mLoadingLayout.setVisibility(View.GONE);
        // With no groups the empty tip stub is inflated. The null check skips the inflate when the
        // stub is no longer found in the layout.
        if (groups.size() == 0) {
            ViewStub stub = findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    @Override
    public void onClickListener(View parentV, View v, Integer groupPosition, Object o) {
        currentItem = groupPosition;
        // The size check guards against a stale position after delete events have removed rows.
        if (v.getId() == R.id.root_layout && adapter.getList().size() > currentItem) {
            presenter.getImageBySource(adapter.getList().get(groupPosition).getSource());
        }
    }

    @Override
    public void onSourceImages(List<ImageBean> images, String source) {
        List<GridBean> gridBeans = new ArrayList<>();
        for (ImageBean bean : images) {
            gridBeans.add(new GridBean(bean.getPath(), "file://" + bean.getPath(), bean.getSize(), bean.getTime(), bean.isBackup()));
        }
        Intent intent = new Intent(this, ImageBaseGridActivity.class);
        intent.putExtra(BaseGridViewActivity.EXTRA_TITLE, source);
        intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE, "local");
        intent.putExtra(BaseGridViewActivity.EXTRA_TYPE, "image");
        // The items are handed over through a static setter on BaseGridViewActivity, and they are
        // set before startActivity.
        BaseGridViewActivity.setSourceBean(gridBeans);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteImageNumEvent event) {
        // Example: for a group of 10 images with 3 deleted, 7 is kept. Deleting all 10 gives 0,
        // which removes the row.
        int num = adapter.getList().get(currentItem).getNum() - event.getNum();
        if (num > 0) {
            adapter.getList().get(currentItem).setNum(num);
        } else {
            adapter.getList().remove(currentItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanSkipImageEvent event) {
        Toasty.warning(this, event.getCount() + getString(R.string.has_skip_not_backup), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        progressBar.setProgress(event.getProgress());
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        finish();
    }


    /**
     * mTotalNum comes from onSaveNum, and mHasCleanNum counts onSaveOne calls since then, so
     * progress reads as, for example, 3 of 10.
     */
    private int mTotalNum;
    private int mHasCleanNum;

    @Override
    public void onSaveNum(int num) {
        beginLoading(num);
        this.mTotalNum = num;
        this.mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.saving), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver(getString(R.string.save_image_ok));
    }

    @Override
    public void onDeleteProgress(int progress) {
        // runOnUiThread moves the update to the main thread, since these callbacks can come from a
        // worker thread. Progress is shown out of 100.
        runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> paths) {
        // The freed byte count is formatted and appended to the finish message. The paths argument
        // is not used here.
        runOnUiThread(() -> loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size)));
    }
}
