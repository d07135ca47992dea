/*
 * Shows a list of image groups, each with a count, a source name, a total size and thumbnails, and
 * lets the user open one group as a grid of its images. On create the activity asks its presenter
 * for the groups and receives them through the ImageGroupView callbacks. A tap on a row asks the
 * presenter for that group's images, which are then handed to ImageBaseGridActivity. EventBus
 * events shrink or remove the last tapped group, show a toast for skipped images and move the
 * progress bar. Save and delete callbacks drive the loading display inherited from BaseActivity.
 */
package com.talnovex.clean.module.image;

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
import com.talnovex.clean.module.image.Presenter.ImageGroupAdapter;
import com.talnovex.clean.module.image.Presenter.ImageGroupPresenter;
import com.talnovex.clean.module.image.bean.CleanSkipImageEvent;
import com.talnovex.clean.module.image.bean.DeleteImageNumEvent;
import com.talnovex.clean.module.image.bean.ImageBean;
import com.talnovex.clean.module.image.bean.ImageGroupBean;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGroupActivity extends BaseActivity implements ImageGroupView, BaseListAdapter.onInternalClickListener {

    /**
     * The presenter gets the activity only through a WeakReference, so that reference alone does
     * not keep the activity alive; onDestroy still calls presenter.onDestroy to stop its work.
     */
    private final ImageGroupPresenter presenter = new ImageGroupPresenter(new WeakReference<>(this));

    private ImageGroupAdapter adapter;

    /**
     * Position of the last row clicked, whether on the row or on its checkbox; DeleteImageNumEvent
     * is applied to this row.
     */
    private int currentItem = 0;
    private ProgressBar progressBar;
    private View mLoadingLayout;
    /**
     * Counters for one save run: reset by onSaveNum and advanced by onSaveOne.
     */
    private int mTotalNum;
    private int mHasCleanNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_image_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initUi();

        // Loading starts before EventBus registration, so a non-sticky event posted in between is
        // not delivered here.
        presenter.getImages();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep this destroyed
        // activity as a subscriber.
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }

    private void initUi() {
        ListView listView = findViewById(R.id.list);

        adapter = new ImageGroupAdapter(this);
        listView.setAdapter(adapter);

        progressBar = findViewById(R.id.loading_progress);

        // The whole row and its checkbox both report to onClickListener; only the row opens the
        // group.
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
    public void onImages(List<ImageGroupBean> list) {
        adapter.setList(list);
        mLoadingLayout.setVisibility(View.GONE);
        // With no groups the empty tip stub is inflated; the null check covers the case where the
        // stub is no longer found in the hierarchy.
        if (list.size() == 0) {
            final ViewStub viewStub = findViewById(R.id.empty_tip);
            if (viewStub != null) {
                viewStub.inflate();
            }
        }
    }

    @Override
    public void onClickListener(View item, View widget, Integer position, Object o) {
        // Recorded for every click, including checkbox clicks, before the bounds check below.
        currentItem = (int) position;
        if (widget.getId() == R.id.root_layout) {
            if (adapter.getList().size() > (int) position) {
                ImageGroupBean bean = (ImageGroupBean) adapter.getList().get(position);
                presenter.getImageBySource(bean.getSource());
            }
        }
    }

    @Override
    public void onSourceImages(List<ImageBean> list, String tag) {
        List<GridBean> beanList = new ArrayList<>();
        for (ImageBean imageBean : list) {
            GridBean gridBean = new GridBean(imageBean.getPath(), "file://" + imageBean.getPath(), imageBean.getSize(), imageBean.getTime(), imageBean.isBackup());
            beanList.add(gridBean);
        }

        Intent intent = new Intent(this, ImageBaseGridActivity.class);
        intent.putExtra(BaseGridViewActivity.EXTRA_TITLE, tag);
        intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE, "local");
        intent.putExtra(BaseGridViewActivity.EXTRA_TYPE, "image");

        // The list travels through a static setter rather than the Intent, and is set before
        // startActivity so the grid finds it when it starts.
        BaseGridViewActivity.setSourceBean(beanList);

        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteImageNumEvent event) {
        // Subtracts the deleted count from the last tapped group: with 10 images and 3 deleted the
        // row shows 7; with 10 deleted the row is removed.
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
        Toasty.warning(this, event.getCount() + getString(R.string.clean_skip_image), Toasty.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        progressBar.setProgress(event.getProgress());
    }

    @Override
    public void onSaveNum(int totalNum) {
        // Example: totalNum 10 starts the display, and each later onSaveOne reports 1 of 10, then
        // 2 of 10, and so on.
        beginLoading(totalNum);
        mTotalNum = totalNum;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum += 1;
        loadingNum(getString(R.string.saving), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver(getString(R.string.save_image_ok));
    }

    @Override
    public void onDeleteProgress(int progress) {
        // Wrapped in runOnUiThread so the caller may report from a worker thread; the value is
        // shown as progress out of 100.
        this.runOnUiThread(() -> loadingNum(getString(R.string.deleting), progress, 100));
    }

    @Override
    public void onDeleteOver(long size, List<String> pathList) {
        // The freed size is formatted and appended to the finish text; pathList is not used here.
        this.runOnUiThread(() -> loadingOver(getString(R.string.clean_finish) + Formatter.formatFileSize(size)));
    }

    @Override
    public void onBackPress() {
        // Finishes the activity after the base class handling.
        super.onBackPress();
        finish();
    }
}
