/*
 * Base activity that gives cleaning screens a modal progress dialog and a result prompt.
 * Subclasses call beginLoading, then loadingNum as items finish, and then loadingOver or
 * closeProgressLoading. The cancel and OK buttons call the hooks stopClean, cancelCommit and
 * onCleanOverOk, which are empty here, so subclasses override them to act. The back key is routed
 * to onBackPress instead of the default handling.
 */
package com.talnovex.clean.widget.BaseActivity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.CustomProgressDialog;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "Clean - BaseActivity";

    /**
     * Both are replaced on each beginLoading call. loadingNum, loadingOver and
     * closeProgressLoading use the latest pair, so beginLoading must run before them.
     */
    private CustomProgressDialog.Builder builder;
    private CustomProgressDialog customProgressDialog;

    /**
     * Subclasses set this selection state, and isSelectStatus exposes it.
     */
    protected boolean mIsSelectStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 开始清理，跳出提示框
     *
     * @param max
     */
    protected void beginLoading(int max) {
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(R.string.processing);
        // The cancel button dismisses first, then skips stopClean if the activity is already
        // finishing.
        builder.setPositiveButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (isFinishing()) {
                return;
            }
            stopClean();
        });
        customProgressDialog = builder.create();
        customProgressDialog.show();
        customProgressDialog.setCancelable(false);
        builder.setMax(max);
    }

    /**
     * 开始清理，跳出提示框
     *
     * @param max
     */
    protected void beginLoading(final String title, int max) {
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (isFinishing()) {
                return;
            }
            // The cancel action depends on the title: a dialog titled with the commiting string
            // calls cancelCommit, and any other title calls stopClean.
            if (getString(R.string.commiting).equals(title)) {
                cancelCommit();
            } else {
                stopClean();
            }
        });
        customProgressDialog = builder.create();
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        builder.setMax(max);
    }

    /**
     * 正在清理进度条， 清理了几项
     *
     * @param max
     * @param clearNum
     */
    protected void loadingNum(String pkgname, int clearNum, int max) {
        // Only clearNum reaches the dialog, as the current progress.
        builder.setCurrent(clearNum);
    }

    /**
     * 清理结束, 并提示用户
     *
     */
    protected void loadingOver(String msg) {
        // Nothing is dismissed or shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        customProgressDialog.dismiss();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The message is shown with two tab characters in front of it. The prompt cannot be
        // cancelled, so OK is the only way out, and it leads to onCleanOverOk.
        builder.setMessage("\t\t" + msg);
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            if (isFinishing()) {
                return;
            }
            onCleanOverOk();
        });
        CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * 加载结束，关闭进度条，但不弹出提示框
     *
     */
    protected void closeProgressLoading() {
        if (isFinishing()) {
            return;
        }
        //关闭进度条
        customProgressDialog.dismiss();
    }

    /**
     * 结束清理提示框OK
     */
    public void onCleanOverOk() {
    }

    /**
     * 关闭清理
     */
    public void stopClean() {
    }

    /**
     * 关闭提交
     */
    public void cancelCommit() {
    }

    public void save() {
    }

    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and never reaches AppCompatActivity's handling, so the activity
        // closes only if onBackPress does so. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPress() {
    }

    public void chooseAll() {
    }

    public void delete() {
    }

    public void choose() {
    }
}
