/*
 * Shows a summary of the user's cloud backup by category, with storage usage and an entry to the
 * payment screen. Each onResume shows the loading view, reads open_id from the app_setting
 * database and asks the presenter for the backup summary and the user's cloud account; the results
 * come back through onBackupCloudInfo and onCloudUserInfo. The summary builds up to three category
 * rows, image, video and document, each with preview entries, and a tapped row opens that
 * category's screen. When nothing has been backed up, a dialog offers to start an upload, whose
 * count comes back in onUploadFinish.
 */
package com.talnovex.clean.module.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.cloud.adapter.BackupCloudAdapter;
import com.talnovex.clean.module.cloud.bean.BackupCloudInfo;
import com.talnovex.clean.module.cloud.bean.BackupInfo;
import com.talnovex.clean.module.cloud.presenter.BackupCloudPresenter;
import com.talnovex.clean.module.cloud.view.BackupCloudView;
import com.talnovex.clean.module.grid.BaseGridViewActivity;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackupCloudActivity extends AppCompatActivity implements BackupCloudView, BaseListAdapter.onInternalClickListener, View.OnClickListener {

    private BackupCloudPresenter presenter;
    /**
     * Created on the first summary and reused on later ones.
     */
    private BackupCloudAdapter adapter;
    private View mLoadingLayout;
    private ProgressBar progressBar;
    private View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_cloud_activiry);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.bacup_cloud));
        }
        mLoadingLayout = findViewById(R.id.loading_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        presenter = new BackupCloudPresenter(this);
        progressBar = (ProgressBar) findViewById(R.id.size_progress);
        // Any tap on the bottom bar opens CloudPayActivity through onClick.
        bottomLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume and passed to cloudUserInfo.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        // Stays visible until onBackupCloudInfo hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        presenter.backupInfo();
        presenter.cloudUserInfo(openId);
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackupCloudInfo(BackupCloudInfo backupCloudInfo) {
        mLoadingLayout.setVisibility(View.GONE);
        ListView listView = findViewById(R.id.list);
        List<BackupInfo> backupInfoList = new ArrayList<>();
        // A category row is added only when its count is positive, so rows keep the image, video,
        // document order with empty ones left out.
        if (backupCloudInfo.getData().getImageNum() > 0) {
            List<String> tmp = new ArrayList<>();
            for (BackupCloudInfo.DataBean.BackupFile backupFile : backupCloudInfo.getData().getLastImage()) {
                String localPath = backupFile.getLocalPath();
                // Each preview takes the first available source: the local file if it still
                // exists, else a decrypted address built from the thumbnail with its thumbnail
                // key, else one built from the full cloud file with its own key.
                if (new File(localPath).exists()) {
                    tmp.add(backupFile.getLocalPath());
                } else if (!StringUtils.isEmpty(backupFile.getThumbnail())) {
                    tmp.add(CloudUrlHelper.getInstance().getDecryptUrl("http://files.example/" + backupFile.getThumbnail(), backupFile.getThumbEncryptKey()));
                } else {
                    tmp.add(CloudUrlHelper.getInstance().getDecryptUrl("http://files.example/" + backupFile.getCloudPath(), backupFile.getEncryptKey()));
                }
            }
            backupInfoList.add(new BackupInfo(getString(R.string.image), tmp, backupCloudInfo.getData().getImageNum(), backupCloudInfo.getData().getImageSize()));
        }
        if (backupCloudInfo.getData().getVideoNum() > 0) {
            List<String> tmp = new ArrayList<>();
            // Same source choice as for images, applied to the latest videos.
            for (BackupCloudInfo.DataBean.BackupFile backupFile : backupCloudInfo.getData().getLastVideo()) {
                String localPath = backupFile.getLocalPath();
                if (new File(localPath).exists()) {
                    tmp.add(backupFile.getLocalPath());
                } else if (!StringUtils.isEmpty(backupFile.getThumbnail())) {
                    tmp.add(CloudUrlHelper.getInstance().getDecryptUrl("http://files.example/" + backupFile.getThumbnail(), backupFile.getThumbEncryptKey()));
                } else {
                    tmp.add(CloudUrlHelper.getInstance().getDecryptUrl("http://files.example/" + backupFile.getCloudPath(), backupFile.getEncryptKey()));
                }
            }
            backupInfoList.add(new BackupInfo(getString(R.string.video), tmp, backupCloudInfo.getData().getVideoNum(), backupCloudInfo.getData().getVideoSize()));
        }
        if (backupCloudInfo.getData().getDocNum() > 0) {
            List<String> tmp = new ArrayList<>();
            for (BackupCloudInfo.DataBean.BackupFile backupFile : backupCloudInfo.getData().getLastDoc()) {
                // Documents get no image preview, only the file name taken from the local path.
                tmp.add(StringUtils.getPathFileName(backupFile.getLocalPath()));
            }
            backupInfoList.add(new BackupInfo(getString(R.string.doc), tmp, backupCloudInfo.getData().getDocNum(), backupCloudInfo.getData().getDocSize()));
        }
        // With no category rows the empty tip is inflated; after the first inflation the stub is
        // gone and findViewById returns null, hence the check.
        if (backupInfoList.size() == 0) {
            ViewStub tip = findViewById(R.id.empty_tip);
            if (tip != null) {
                tip.inflate();
            }
        }
        // The adapter is created once; later resumes hand it the new row list and refresh it.
        if (adapter == null) {
            adapter = new BackupCloudAdapter(this);
            adapter.setList(backupInfoList);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(backupInfoList);
            adapter.notifyDataSetChanged();
        }
        // Set again on each call, pointing row taps at onClickListener.
        adapter.setOnInViewClickListener(R.id.root_layout, this);
        // A total of zero backed-up files prompts the upload dialog, in addition to the empty tip.
        if ((int)(backupCloudInfo.getData().getImageNum() + backupCloudInfo.getData().getVideoNum() + backupCloudInfo.getData().getDocNum()) == 0) {
            showTip();
        }
    }

    private void showTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setMessage("\t\t" + getString(R.string.upload_tip));
        builder.setTitle(R.string.tip);

        // Cancel leaves the screen; confirm starts the upload through the presenter.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();
            presenter.upload();
        });
        builder.create().show();
    }

    @Override
    public void onCloudUserInfo(CloudUserRet cloudUserRet) {
        bottomLayout.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.cloud_id);
        // Shows usage as used/total in readable sizes after the cloud_size label, with the figures
        // in black at size 20.
        String str = Formatter.formatFileSize(cloudUserRet.getData().getUsedSize()) + "/" + Formatter.formatFileSize(cloudUserRet.getData().getTotalSize());
        SimplifySpanBuild spannableBuilder = new SimplifySpanBuild(getString(R.string.cloud_size));
        spannableBuilder.append(new SpecialTextUnit(str, Color.BLACK, 20));
        textView.setText(spannableBuilder.build());
        // The bar is scaled to units of 1024 bytes: a 10 GiB quota gives a max of 10485760, and 2
        // GiB used gives a progress of 2097152.
        progressBar.setMax((int) (cloudUserRet.getData().getTotalSize() / 1024));
        progressBar.setProgress((int) (cloudUserRet.getData().getUsedSize() / 1024));
    }

    @Override
    public void onClickListener(View v, View child, Integer position, Object model) {
        // The category is recognised by comparing the row's display name with the localized image
        // and video strings; any other row, the document one, opens CloudDocActivity.
        String name = ((BackupInfo) adapter.getList().get(position)).getBackupName();
        if (getString(R.string.image).equals(name)) {
            Intent intent = new Intent(this, CloudImageActivityBase.class);
            // The extras give the grid screen its title, its media type and a source of "net".
            intent.putExtra(BaseGridViewActivity.EXTRA_TITLE, name);
            intent.putExtra(BaseGridViewActivity.EXTRA_TYPE, "image");
            intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE, "net");
            startActivity(intent);
        } else if (getString(R.string.video).equals(name)) {
            Intent intent = new Intent(this, CloudVideoActivityBase.class);
            intent.putExtra(BaseGridViewActivity.EXTRA_TITLE, name);
            intent.putExtra(BaseGridViewActivity.EXTRA_TYPE, "video");
            intent.putExtra(BaseGridViewActivity.EXTRA_SOURCE, "net");
            startActivity(intent);
        } else {
            startActivity(new Intent(this, CloudDocActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, CloudPayActivity.class));
    }

    @Override
    public void onUploadFinish(int num) {
        // Inserts num into the add_upload_tip format string and shows it as a short info toast.
        Toasty.info(MyApplication.getContext(), String.format(Locale.CHINA, getString(R.string.add_upload_tip), num), Toast.LENGTH_SHORT).show();
    }
}
