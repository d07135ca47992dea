/*
 * Screen listing white-listed folders, where the user can remove one, open one, or add one through
 * FileBrowseActivity. On each resume it shows a loading layout and asks WhiteListPresenter to load
 * entries. The presenter answers through onWhiteList, which hides the loading layout and either
 * builds a WhiteListAdapter or shows the empty tip. Taps inside a row come back through
 * onClickListener and are told apart by the id of the tapped view.
 */
package com.talnovex.CleanSpirit.module.setting.white;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.setting.white.bean.WhiteModel;
import com.talnovex.CleanSpirit.module.setting.white.presenter.WhiteListAdapter;
import com.talnovex.CleanSpirit.module.setting.white.presenter.WhiteListPresenter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.util.List;

public class WitheListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener, WhiteListView, View.OnClickListener {

    /**
     * Built with this activity as its view and detached in onDestroy, so results that arrive late
     * are dropped.
     */
    private final WhiteListPresenter presenter = new WhiteListPresenter(this);
    private View mLoadingLayout;
    private WhiteListAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withe_list_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.add_white).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The load runs again on every resume, so the list is rebuilt from the database each time
        // the screen comes back to the front.
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingLayout.setVisibility(View.VISIBLE);

        mListView = findViewById(R.id.white_list);

        presenter.initWhiteList();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onWhiteList(List<WhiteModel> whiteModels) {
        mLoadingLayout.setVisibility(View.GONE);
        // The adapter is built only when there are entries; an empty result just shows the tip.
        if (whiteModels.size() > 0) {
            findViewById(R.id.no_withe_tip).setVisibility(View.GONE);
            mAdapter = new WhiteListAdapter(this, whiteModels);
            // Both the remove button and the whole row report to onClickListener, which separates
            // them by view id.
            mAdapter.setOnInViewClickListener(R.id.remove_btn, this);
            mAdapter.setOnInViewClickListener(R.id.root_layout, this);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
            // add_white is the only view given this listener, so every click opens the browser
            // with add_white set to true.
            Intent intent = new Intent(this, FileBrowseActivity.class);
            intent.putExtra("add_white", true);
            startActivity(intent);
    }


    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        switch (v.getId()){
            case R.id.remove_btn:
                String path = mAdapter.getList().get(position).getPath();
                // The database row is deleted and committed first, then the cached white list in
                // AppStatusInfo is rebuilt, and only after that is the on-screen list changed.
                SqLiteProxy.instance().execSql("white_folder.db", "delete from white_folder where path = ?", new Object[]{path});
                SqLiteProxy.instance().commit("white_folder.db");
                AppStatusInfo.instance().initWhiteList();

                // intValue() selects List.remove(int index); passing the Integer itself would call
                // remove(Object) and search for an equal element instead.
                mAdapter.getList().remove(position.intValue());
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getList().size() == 0){
                    findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.root_layout:
                onRootLayout(position);
                break;
        }
    }

    private void onRootLayout(int position){
        // Opens the tapped folder in FileBrowseActivity, passing its path as root_path.
        WhiteModel whiteModel = mAdapter.getList().get(position);
        Intent intent = new Intent(this, FileBrowseActivity.class);
        intent.putExtra("root_path", whiteModel.getPath());
        startActivity(intent);
    }
}
