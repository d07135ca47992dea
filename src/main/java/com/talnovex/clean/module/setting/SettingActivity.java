/*
 * A settings screen that shows the user's avatar, name and ID, and sends taps to sub-screens,
 * dialogs and WeChat sign-in. Whether the user counts as signed in depends only on a non-empty
 * "open_id" value in the app_setting database. refreshUserInfo reads that value together with
 * preference keys, and swaps which rows are visible and which views take clicks. It runs at
 * creation, after results come back, after presenter callbacks and after sign-out, delete or
 * rollback. Each of those actions first clears the shared keys and then refreshes the screen.
 * Network calls made here are held in compositeDisposable, and onDestroy clears them along with
 * the presenter.
 */
package com.talnovex.clean.module.setting;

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
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.picker.PickerActivity;
import com.talnovex.clean.module.setting.about.AboutActivity;
import com.talnovex.clean.module.setting.avatar.AvatarActivity;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.setting.feedback.FeedbackActivity;
import com.talnovex.clean.module.setting.invite.InviteActivity;
import com.talnovex.clean.module.setting.presenter.SettingPresenter;
import com.talnovex.clean.module.setting.protocol.PrivateActivity;
import com.talnovex.clean.module.setting.text.EditActivity;
import com.talnovex.clean.module.setting.white.WitheListActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.widget.Dialog.CustomDialog;
import com.talnovex.clean.widget.Dialog.InviteCloudDialog;
import com.talnovex.clean.widget.Dialog.InviteVipDialog;
import com.talnovex.clean.widget.Dialog.LoadingDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SettingView {

    private static final String TAG = "SettingActivity";

    /**
     * The WeChat app id, passed to both the SDK factory and registerApp in onCreate; the two must
     * match.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * These codes are matched against the resultCode in onActivityResult, not the requestCode,
     * because every launch from this screen uses request code 0.
     */
    public static final int EXTRA_IMAGE_REPLACE_RESULT_CODE = 101;
    public static final int EXTRA_IMAGE_RESULT_CODE = 100;
    public static final int EXTRA_VIDEO_RESULT_CODE = 201;
    public static final int EXTRA_AVATAR_RESULT_CODE = 301;
    public static final int EXTRA_TEXT_RESULT_CODE = 401;
    /**
     * Intent extra keys that child screens use to return picked image paths, a video path or an
     * edited avatar path.
     */
    public static final String EXTRA_IMAGE_PATH_LIST = "image_path_list";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_AVATAR_PATH = "avatar_path";

    private ImageView avatar;
    private TextView userName;
    private SwitchButton uploadSettingSwitch;

    private SettingPresenter presenter;

    /**
     * WeChat API handle, created and registered in onCreate and used later to check the app is
     * installed and to send the sign-in request.
     */
    private IWXAPI msgApi;

    /**
     * Collects the subscription from deleteUser so that onDestroy can drop any request still
     * running.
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

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // 将应用的appId注册到微信
        msgApi.registerApp(WX_APP_ID);

        // Only these rows get a click listener here; avatar, user_name and avatar_layout are wired
        // or unwired later by refreshUserInfo, depending on sign-in state.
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
        findViewById(R.id.rollback_user_info).setOnClickListener(this);
        avatar = findViewById(R.id.avatar);
        userName = findViewById(R.id.user_name);

        uploadSettingSwitch = findViewById(R.id.upload_setting_switch);
        // Each toggle is written straight to the app_setting database under "upload_setting" as
        // "open" or "close", with no confirmation.
        uploadSettingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String value = isChecked ? "open" : "close";
            // Both an insert and an update statement are supplied, each taking parameters in the
            // order (value, key).
            SqLiteProxy.instance().saveSql("app_setting.db",
                    "insert into app_setting(value, key) values(?, ?)",
                    "update app_setting set value=? where key = ?",
                    new Object[]{value, "upload_setting"});
        });
        presenter = new SettingPresenter(this);
        TextView userID = findViewById(R.id.user_id);
        // The ID defaults to -1 when none is stored, so a fresh install shows "ID:-1".
        Integer id = (Integer) SPUtils.get(this, "user_id", -1);
        userID.setText(String.format(Locale.CHINA, "ID:%d", id));
        refreshUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch state is reloaded from the database on every resume, so it follows changes
        // made while this screen was in the background.
        String upload = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"upload_setting"});
        MyLog.d(TAG, "uploadSetting: " + upload);

        // Any stored value other than "open", including null or a missing row, leaves the switch
        // off.
        uploadSettingSwitch.setChecked("open".equals(upload));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch uses resultCode because each child screen reports its kind of result through
        // that code, while the request code is always 0.
        switch (resultCode) {
            case EXTRA_IMAGE_RESULT_CODE:
                ArrayList<String> selectedListPaths = data.getStringArrayListExtra(EXTRA_IMAGE_PATH_LIST);
                if (selectedListPaths != null && selectedListPaths.size() > 0) {
                    Intent intent = new Intent(this, AvatarActivity.class);
                    // Only the first picked path goes to the avatar editor, since the picker was
                    // limited to one image.
                    intent.putExtra("source", selectedListPaths.get(0));
                    startActivityForResult(intent, 0);
                }
                // falls through to the avatar handling
            case EXTRA_AVATAR_RESULT_CODE:
                // When there is an edited avatar path, the image is shown at once from the local
                // file and then sent to the presenter together with the stored user id.
                String sourcePath = data.getStringExtra(EXTRA_AVATAR_PATH);
                if (sourcePath != null){
                    Glide.with(this)
                            .load(sourcePath)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.ic_avatar)
                                    .error(R.drawable.ic_avatar))
                            .into(avatar);
                    // The background is cleared so the placeholder background does not show behind
                    // the loaded image.
                    avatar.setBackground(null);
                    Integer id = (Integer) SPUtils.get(this, "user_id", -1);
                    presenter.updateAvatar(sourcePath, id);
                }
                // The refresh runs whether or not an avatar path came back.
                refreshUserInfo();
                break;
            // The name editor saves its own result, so returning here only re-reads the stored
            // name.
            case EXTRA_TEXT_RESULT_CODE:
                refreshUserInfo();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHasInvited(boolean hasInvited) {
        // The invite-code row is hidden on every call; the flag is not read.
        findViewById(R.id.invite_code).setVisibility(View.GONE);
    }

    @Override
    public void onRollUserInfo() {
        Toasty.success(SettingActivity.this, "撤回个人信息成功！").show();
    }

    @Override
    public void onUpdateAvatar(boolean success) {
        if (success)
            Toasty.success(SettingActivity.this, "修改头像成功！").show();
        else
            Toasty.error(SettingActivity.this, "修改头像失败！").show();
        // A refresh follows either outcome, so the avatar shown matches the stored HEAD_PATH.
        refreshUserInfo();
    }

    @Override
    public void onUpdateNickName(boolean success) {
        if (success)
            Toasty.success(SettingActivity.this, "修改昵称成功！").show();
        else
            Toasty.error(SettingActivity.this, "修改昵称失败！").show();
    }

    /**
     * Rebuilds the user header from stored state: the avatar from HEAD_PATH, and the sign-in state
     * from the database "open_id" value.
     */
    private void refreshUserInfo() {
        String HEAD_PATH = (String) SPUtils.get(this, "HEAD_PATH", "");
        Glide.with(this)
                .load(HEAD_PATH)
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_avatar)
                        .error(R.drawable.ic_avatar))
                .into(avatar);
        avatar.setBackground(null);
        // This empty check on the WeChat open id is the only sign-in test on this screen, and
        // sign-out works by writing "" here.
        String wechatId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        if (!StringUtils.isEmpty(wechatId)) {
            String nick_name = (String) SPUtils.get(this, "nick_name", "");
            // An empty stored nickname falls back to the app name.
            if (StringUtils.isEmpty(nick_name))
                nick_name = getString(R.string.app_name);
            Integer userType = (Integer) SPUtils.get(this, "userType", 0);
            // A userType of 1 adds a suffix, so a nickname "name" becomes "name[VIP]".
            if (userType == 1)
                nick_name = nick_name + "[VIP]";
            userName.setText(nick_name);
            // When signed in, the avatar and name open the image picker and the name editor, and
            // the outer row no longer starts sign-in.
            findViewById(R.id.avatar_layout).setOnClickListener(null);
            findViewById(R.id.exit).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_account).setVisibility(View.VISIBLE);
            findViewById(R.id.rollback_user_info).setVisibility(View.VISIBLE);

            findViewById(R.id.avatar).setOnClickListener(this);
            findViewById(R.id.user_name).setOnClickListener(this);
        } else {
            // When signed out, the account actions are hidden and only the outer avatar row
            // responds, starting WeChat sign-in.
            findViewById(R.id.exit).setVisibility(View.GONE);
            findViewById(R.id.delete_account).setVisibility(View.GONE);
            findViewById(R.id.rollback_user_info).setVisibility(View.GONE);
            findViewById(R.id.avatar_layout).setOnClickListener(this);
            findViewById(R.id.avatar).setOnClickListener(null);
            findViewById(R.id.user_name).setOnClickListener(null);
            userName.setText(R.string.unbound_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();
        // clear() disposes pending subscriptions but leaves the container usable.
        compositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.avatar_layout:
                // Sign-in is attempted only when the WeChat app is installed; otherwise an error
                // toast is shown.
                if (msgApi.isWXAppInstalled()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    // Asks for user-info scope; the "login" state is sent with the request.
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    msgApi.sendReq(req);
                    // The loading dialog's callback reports whether binding succeeded; on success
                    // the header is rebuilt from the newly stored values.
                    LoadingDialog.Builder builder = new LoadingDialog.Builder(SettingActivity.this, bind_success -> {
                        if (bind_success) {
                            refreshUserInfo();
                        } else {
                            Toasty.error(MyApplication.getContext(), getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setTitle(R.string.loading);
                    builder.create().show();
                } else {
                    Toasty.error(MyApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.exit:
                CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
                builder.setMessage("\t\t" + getString(R.string.exit_account));
                builder.setTitle(R.string.tip);
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    // Sign-out clears the nickname, avatar path and VIP flag in preferences, then
                    // empties open_id, which makes refreshUserInfo treat the user as signed out.
                    SPUtils.put(MyApplication.getContext(), "nick_name", "");
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "");
                    SPUtils.put(this, "userType", 0);
                    SqLiteProxy.instance().saveSql("app_setting.db",
                            "insert into app_setting(value, key) values(?, ?)",
                            "update app_setting set value=? where key = ?",
                            new Object[]{"", "open_id"});
                    refreshUserInfo();
                });
                builder.create().show();
                break;

            case R.id.delete_account:
                CustomDialog.Builder builder1 = new CustomDialog.Builder(SettingActivity.this);
                builder1.setMessage("\t\t" + getString(R.string.delete_account_tip));
                builder1.setTitle(R.string.tip);
                builder1.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                builder1.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    // The open id is read before it is cleared below, because deleteUser needs it
                    // for the server request.
                    String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                            "select value from app_setting where key = ?",
                            new String[]{"open_id"});
                    SPUtils.put(MyApplication.getContext(), "nick_name", "");
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "");
                    SPUtils.put(this, "userType", 0);
                    SqLiteProxy.instance().saveSql("app_setting.db",
                            "insert into app_setting(value, key) values(?, ?)",
                            "update app_setting set value=? where key = ?",
                            new Object[]{"", "open_id"});
                    refreshUserInfo();

                    // The user id in preferences is left as is by the steps above, so it can still
                    // be sent with the delete request.
                    Integer id = (Integer) SPUtils.get(this, "user_id", -1);
                    deleteUser(id, openId);
                });
                builder1.create().show();
                break;

            case R.id.customer:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // A fixed contact string is copied to the clipboard, and a toast tells the user it
                // was copied.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "123456789"));
                Toast.makeText(this, R.string.qq_num, Toast.LENGTH_SHORT).show();
                break;

            case R.id.avatar:
                Intent intent = new Intent(SettingActivity.this, PickerActivity.class);
                // The picker is limited to a single image, and its result comes back as
                // EXTRA_IMAGE_RESULT_CODE.
                intent.putExtra("MaxSelectImgNum", 1);
                intent.putExtra("OnlySelectImage", true);
                startActivityForResult(intent, 0);
                break;

            case R.id.user_name:
                Intent it = new Intent(SettingActivity.this, EditActivity.class);
                String nickName = (String) SPUtils.get(this, "nick_name", "");
                // The current nickname is passed in, so the editor starts from the stored value
                // (or "" if none).
                it.putExtra("nickname", nickName);
                startActivityForResult(it, 0);
                break;

            case R.id.help:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;

            case R.id.private_layout:
                startActivity(new Intent(this, PrivateActivity.class));
                break;

            case R.id.invite:
                Integer userType = (Integer) SPUtils.get(this, "userType", 0);
                // VIP users (userType 1) get the cloud invite dialog; all others get the VIP
                // invite dialog.
                if (userType == 1) {
                    InviteCloudDialog.Builder builder2 = new InviteCloudDialog.Builder(this);
                    builder2.setPositiveButton((dialog, which) -> dialog.dismiss());
                    builder2.create().show();
                } else {
                    InviteVipDialog.Builder builder3 = new InviteVipDialog.Builder(this);
                    builder3.setPositiveButton((dialog, which) -> dialog.dismiss());
                    builder3.create().show();
                }
                break;

            case R.id.invite_code:
                startActivity(new Intent(this, InviteActivity.class));
                break;

            case R.id.user_agreement_layout:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;

            case R.id.white_list:
                startActivity(new Intent(this, WitheListActivity.class));
                break;

            case R.id.rollback_user_info:
                CustomDialog.Builder builder4 = new CustomDialog.Builder(SettingActivity.this);
                builder4.setMessage("\t\t撤回个人信息后，除VIP权限和手机云盘被保留外，其它信息将被清除。");
                builder4.setTitle(R.string.tip);
                builder4.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                builder4.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    // The presenter call is made first, and the local nickname and avatar are
                    // cleared right after without waiting for its result; open_id and userType are
                    // kept, so the user stays signed in.
                    presenter.rollbackUserInfo();
                    SPUtils.put(MyApplication.getContext(), "nick_name", "");
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "");
                    refreshUserInfo();
                });
                builder4.create().show();
                break;
        }
    }

    /**
     * Sends the delete request on a pool thread; a failed call (an error or a non-zero code) is
     * told to the user, whose local sign-in is cleared already.
     */
    private void deleteUser(Integer userId, String openId) {
        // The body is a JSON object holding userId and openId, posted through the RSA network
        // helper.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("openId", openId);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.example/cleaner-app/user/delete",
                JSON.toJSONString(map), BaseRet.class);
        // The request runs on a pool thread, and the result is handled on the main thread, so the
        // toasts can be shown safely there.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    MyLog.d(TAG, "delete user ret: " + baseRet.getCode());
                    // A code of 0 counts as success and shows nothing, since the local state was
                    // already cleared.
                    if (baseRet.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show()));
    }
}
