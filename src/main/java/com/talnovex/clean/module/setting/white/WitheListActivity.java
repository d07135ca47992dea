/*
 * Lists the white-listed folders, opens a folder in the file browser when its row is tapped, and
 * removes a folder when its remove button is tapped. The add button starts the file browser in add
 * mode. The presenter reloads the list on every resume and returns it through onWhiteList, which
 * hides the loading view and builds a new adapter. Row clicks reach onClickListener and are told
 * apart by the clicked view's id. A removal deletes the folder from the white_folder database and
 * refreshes the shared AppStatusInfo cache. It then drops the item from the adapter's own list, so
 * the view updates without a reload.
 */
package com.talnovex.clean.module.setting.white;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.module.fileBrowse.FileBrowseActivity;
import com.talnovex.clean.module.setting.white.bean.WhiteModel;

import java.util.List;

import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.sqlite.DatabaseHelper;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.module.setting.white.presenter.WhiteListAdapter;
import com.talnovex.clean.module.setting.white.presenter.WhiteListPresenter;

@SuppressLint("Registered")
public class WitheListActivity extends BaseActivity implements WhiteListView, BaseListAdapter.onInternalClickListener,
        View.OnClickListener {
    /**
     * Stays null until onWhiteList receives a non-empty list. The row handlers that read it can
     * only fire once rows exist.
     */
    private WhiteListAdapter adapter;
    /**
     * Built with this activity as its view, so loaded data comes back through onWhiteList.
     */
    private final WhiteListPresenter presenter = new WhiteListPresenter(this);
    private ListView whiteListView;

    /**
     * The loading indicator, shown while the presenter loads and hidden when the list arrives.
     */
    private View loadMoreLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withe_list_activity);
        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0));
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final View addWhiteFolder = findViewById(R.id.add_white);
        addWhiteFolder.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release whatever it holds once the screen is gone.
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadMoreLayout = findViewById(R.id.loading_layout);
        // The list is reloaded on every resume, including when the user returns from the file
        // browser, so the loading view is shown again each time.
        loadMoreLayout.setVisibility(View.VISIBLE);

        whiteListView = findViewById(R.id.white_list);
        presenter.initWhiteList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWhiteList(List<WhiteModel> dataList) {
        loadMoreLayout.setVisibility(View.GONE);

        // An empty result only shows the "no folders" tip; no adapter is built.
        if (dataList.size() > 0) {
            findViewById(R.id.no_withe_tip).setVisibility(View.GONE);

            // A fresh adapter is built on each load. The remove button and the whole row are both
            // registered to this activity, so one callback handles both and tells them apart by
            // view id.
            adapter = new WhiteListAdapter(this, dataList);
            adapter.setOnInViewClickListener(R.id.remove_btn, this);
            adapter.setOnInViewClickListener(R.id.root_layout, this);
            whiteListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
        }
    }

    private void openFolder(int position) {
        // The position indexes the adapter's own list, which matches the shown rows because
        // removal updates the list and the view together.
        final WhiteModel whiteModel = (WhiteModel) adapter.getList().get(position);
        final Intent browseIntent = new Intent(this, FileBrowseActivity.class);
        browseIntent.putExtra("root_path", whiteModel.getPath());
        startActivity(browseIntent);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClickListener(View childView, View view, Integer position, Object o) {
        switch (view.getId()) {
            case R.id.remove_btn:
                final WhiteModel whiteModel = (WhiteModel) adapter.getList().get(position);
                final String path = whiteModel.getPath();
                final DatabaseHelper helper = DatabaseHelper.getInstance();
                // The delete matches by path, so every stored row with this path is removed. The ?
                // placeholder binds the path as a value, and the database is closed right after.
                helper.execSQL("white_folder.db", "delete from white_folder where path = ?", new Object[]{path});
                DatabaseHelper.getInstance().close("white_folder.db");

                // After the local delete, the cached white list is read again so cleaning sees the change.
                AppStatusInfo.instance().initWhiteList();

                // intValue() is needed here: with the Integer itself, List.remove(Object) would be
                // called and would look for an equal element instead of removing the row at that
                // index.
                adapter.getList().remove(position.intValue());
                adapter.notifyDataSetChanged();
                // Removing the last row brings back the empty tip.
                if (adapter.getList().size() == 0) {
                    findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.root_layout:
                openFolder(position.intValue());
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        final Intent browserIntent = new Intent(this, FileBrowseActivity.class);
        // This launch passes the add_white flag, while openFolder passes root_path instead, so the
        // browser can tell the two kinds of launch apart.
        browserIntent.putExtra("add_white", true);
        startActivity(browserIntent);
    }
}
