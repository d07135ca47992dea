/*
 * Settings screen that shows the linked WeChat account, stores the upload toggle and sends each
 * row to its screen or dialog. Account state is split between two stores. SharedPreferences holds
 * nick_name, HEAD_PATH, userType and user_id, and the app_setting SQLite table holds open_id and
 * upload_setting. refreshUserInfo reads both and switches the header between bound and unbound
 * layouts. Logout and account deletion clear the same keys; deletion then posts the old ids to the
 * server through an RxJava call. That call's subscription is held in compositeDisposable until
 * onDestroy.
 */
package com.talnovex.CleanSpirit.module.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.about.AboutActivity;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.setting.feedback.FeedbackActivity;
import com.talnovex.CleanSpirit.module.setting.invite.InviteActivity;
import com.talnovex.CleanSpirit.module.setting.presenter.SettingPresenter;
import com.talnovex.CleanSpirit.module.setting.protocol.PrivateActivity;
import com.talnovex.CleanSpirit.module.setting.white.WitheListActivity;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.InviteCloudDialog;
import com.talnovex.CleanSpirit.widget.Dialog.InviteVipDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SettingView so SettingPresenter can report invite status back to this screen.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SettingView {

    private final static String TAG = SettingActivity.class.getSimpleName();
    private SettingPresenter presenter;
    private TextView userName;
    private ImageView avatar;
    private SwitchButton uploadSettingSwitch;
    private IWXAPI msgApi;
    /**
     * Holds network subscriptions so onDestroy can dispose them.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // msgApi is used later for the WeChat install check and the authorization request in
        // onClick, so it must be created and registered here first.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");


        // All rows share this activity as listener, and onClick dispatches by view id.
        // avatar_layout is wired separately in refreshUserInfo, and only while no account is
        // bound.
        findViewById(R.id.white_list).setOnClickListener(this);
        findViewById(R.id.invite).setOnClickListener(this);
        findViewById(R.id.invite_code).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.customer).setOnClickListener(this);
        findViewById(R.id.private_layout).setOnClickListener(this);
        findViewById(R.id.user_agreement_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.delete_account).setOnClickListener(this);


        avatar = findViewById(R.id.avatar);
        userName = findViewById(R.id.user_name);


        uploadSettingSwitch = findViewById(R.id.upload_setting_switch);

        // One parameter array fits both statements because each takes value first and key second.
        uploadSettingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String uploadSetting = isChecked ? "open":"close";
            SqLiteProxy.instance().saveSql("app_setting.db",
                    "insert into app_setting(value, key) values(?, ?)",
                    "update app_setting set value=? where key = ?", new Object[]{
                            uploadSetting, "upload_setting"});
        });


        // The presenter gets this activity as its SettingView and is released in onDestroy.
        presenter = new SettingPresenter(this);

        TextView userId = findViewById(R.id.user_id);

        // The cast expects an Integer under user_id. With no stored id the default -1 shows as
        // "ID:-1".
        int userId2 = (int) SPUtils.get(this, "user_id", -1);
        userId.setText(String.format(Locale.CHINA, "ID:%d", userId2));

        // The header is filled once here; later changes re-run refreshUserInfo from the dialogs.
        refreshUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is re-read on every resume, so the switch follows the stored value. Anything but
        // "open", including null or a missing row, turns it off.
        String uploadSetting = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"upload_setting"});
        MyLog.d(TAG, "uploadSetting: " + uploadSetting);
        if ("open".equals(uploadSetting)) {
            uploadSettingSwitch.setChecked(true);
        } else {
            uploadSettingSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHasInvited(boolean hasInvited) {
        findViewById(R.id.invite_code).setVisibility(View.GONE);
    }

    private void refreshUserInfo() {
        String headImagePath = (String) SPUtils.get(this, "HEAD_PATH", "");

        // Skipping the memory cache keeps an earlier decoded bitmap from hiding a new image saved
        // under the same path.
        Glide.with(this)
                .load(headImagePath)
                .apply(RequestOptions.centerCropTransform()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_avatar)
                        .error(R.drawable.ic_avatar))
                .into(avatar);

        avatar.setBackground(null);


        // A non-empty open_id marks the account as bound. Logout writes an empty string to this
        // key rather than deleting the row.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        if (!StringUtils.isEmpty(openId)) {
            String nickName = (String) SPUtils.get(this, "nick_name", "");
            // With an open id but an empty nick name, the name text keeps what it showed before.
            if (!StringUtils.isEmpty(nickName)) {

                int userType = (int) SPUtils.get(this, "userType", 0);
                // userType 1 appends the VIP tag, e.g. "abc" becomes "abc[VIP]"; any other value
                // leaves the name as is.
                if (userType == 1) {
                    nickName += "[VIP]";
                }

                userName.setText(nickName);
            }
            // A bound account gets no avatar click handler, so linking again is only possible
            // after logout.
            findViewById(R.id.avatar_layout).setOnClickListener(null);
            findViewById(R.id.exit).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_account).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.exit).setVisibility(View.GONE);
            findViewById(R.id.delete_account).setVisibility(View.GONE);

            // Unbound users can tap the avatar to start WeChat authorization.
            findViewById(R.id.avatar_layout).setOnClickListener(this);

            userName.setText(R.string.unbound_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing compositeDisposable disposes a pending delete request, so its toast callbacks
        // do not run after the screen is gone.
        if (presenter != null) {
            presenter.onDestroy();
        }
        compositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agreement_layout:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.private_layout:
                startActivity(new Intent(this, PrivateActivity.class));
                break;
            case R.id.white_list:
                startActivity(new Intent(this, WitheListActivity.class));
                break;
            case R.id.invite_code:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.invite:
                // This reads the same userType flag as the header: 1 opens the cloud invite dialog
                // and any other value the VIP dialog.
                int userType = (int) SPUtils.get(this, "userType", 0);
                if (userType != 1) {
                    InviteVipDialog.Builder builder = new InviteVipDialog.Builder(this);
                    builder.setPositiveButton((dialog, which) -> dialog.dismiss());
                    builder.create().show();
                } else {
                    com.talnovex.CleanSpirit.widget.Dialog.InviteCloudDialog.Builder builder2 = new InviteCloudDialog.Builder(this);
                    builder2.setPositiveButton((dialog, which) -> dialog.dismiss());
                    builder2.create().show();
                }
                break;
            case R.id.exit:
                CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
                builder2.setMessage("\t\t" + getString(R.string.exit_account));
                builder2.setTitle(R.string.tip);
                builder2.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                // Confirming resets three preference keys and blanks open_id, then refreshUserInfo
                // switches the header to its unbound layout.
                builder2.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    // 退出登录
                    SPUtils.put(MyApplication.getContext(), "nick_name", "");
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "");
                    SPUtils.put(this, "userType", 0);
                    SqLiteProxy.instance().saveSql("app_setting.db",
                            "insert into app_setting(value, key) values(?, ?)",
                            "update app_setting set value=? where key = ?", new Object[]{"", "open_id"});
                    refreshUserInfo();
                });
                builder2.create().show();
                break;
            case R.id.delete_account:
                CustomDialog.Builder builder3 = new CustomDialog.Builder(this);
                builder3.setMessage("\t\t" + getString(R.string.delete_account_tip));
                builder3.setTitle(R.string.tip);
                builder3.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                builder3.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    // 退出登录，再通知服务端删除用户
                    String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                            "select value from app_setting where key = ?",
                            new String[]{"open_id"});
                    SPUtils.put(MyApplication.getContext(), "nick_name", "");
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "");
                    SPUtils.put(this, "userType", 0);
                    SqLiteProxy.instance().saveSql("app_setting.db",
                            "insert into app_setting(value, key) values(?, ?)",
                            "update app_setting set value=? where key = ?", new Object[]{"", "open_id"});
                    refreshUserInfo();

                    // user_id is not cleared, so the same id stays on screen and is sent with the
                    // request.
                    int userId = (int) SPUtils.get(this, "user_id", -1);
                    deleteUser(userId, openId);

                });
                builder3.create().show();
                break;
            case R.id.avatar_layout:
                // Without WeChat installed, no request is sent and no loading dialog appears.
                if (!msgApi.isWXAppInstalled()) {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 发起授权请求
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";

                // sendReq only hands the request to WeChat; this screen learns the outcome through
                // the LoadingDialog callback below.
                msgApi.sendReq(req);

                // On success refreshUserInfo re-reads preferences and the open_id row. On failure
                // only a toast is shown, and the header stays unbound.
                LoadingDialog.Builder builder = new LoadingDialog.Builder(this, isSuccess -> {
                    if (isSuccess) {
                        refreshUserInfo();
                    } else {
                        Toasty.error(MyApplication.getContext(), getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setTitle(R.string.loading);
                builder.create().show();
                break;
            case R.id.customer:
                // Copies a fixed contact number to the clipboard with a null label, then toasts
                // the matching string resource.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //创建ClipData对象
                ClipData clipData = ClipData.newPlainText(null, "100000001");
                //添加ClipData对象到剪切板中
                cmb.setPrimaryClip(clipData);

                Toast.makeText(this, R.string.qq_num, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }

    /**
     * The body is a JSON map of the two ids, e.g. {"userId":42,"openId":"abc"}. It is sent through
     * rsaPost and parsed as BaseRet.
     */
    private void deleteUser(Integer userId, String openId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("openId", openId);

        // Local account state is already cleared when this runs. A failed request does not restore
        // it and is not retried.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://api.cleaner.example/cleaner-app/user/delete", JSON.toJSONString(map), BaseRet.class);

        // A failed call (an error or a non-zero code) is told to the user on the main thread.
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    MyLog.d(TAG, "delete user ret: " + ret.getCode());
                    // Code 0 counts as success and shows nothing, e.g. code 1 shows the
                    // delete-failed toast.
                    if (ret.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                });

        // Adding the subscription here lets onDestroy dispose it if the screen closes first.
        compositeDisposable.add(disposable);

    }
}
