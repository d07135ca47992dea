package com.talnovex.clean.module.setting.user;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.utils.MultipartUploadHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResultHelper;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The profile screen's account work, as SettingPresenter does it for the settings screen: the
 * avatar (COS bucket "avatar", then user/updateAvatar), deleting the account (user/delete) and
 * withdrawing the personal data. Network work runs on the shared pool, results reach the view on
 * the main thread.
 */
public class UserService {
    private static final String TAG = "UserService";

    private UserView userView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public UserService(UserView userView) {
        this.userView = userView;
    }

    /** Uploads the image, posts its access URL for the user and keeps it as HEAD_PATH once the server took it. */
    public void uploadAvatar(String path, int userId) {
        Observable<Boolean> observable = Observable.create(emitter -> {
            ResultHelper resultHelper = new MultipartUploadHelper().start("avatar", path,
                    System.currentTimeMillis() + "_" + StringUtils.getPathFileName(path), null);
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("avatar", resultHelper.cosXmlResult.accessUrl);
            BaseRet baseRet = RsaNetworkUtils.rsaPostSyn("https://www.cleaner-service.example/cleaner-app/user/updateAvatar",
                    JSON.toJSONString(map), BaseRet.class);
            boolean ok = baseRet != null && baseRet.getCode() == 0;
            if (ok) {
                SPUtils.put(MyApplication.getContext(), "HEAD_PATH", resultHelper.cosXmlResult.accessUrl);
            }
            emitter.onNext(ok);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    if (userView != null) {
                        userView.onAvatarUpdated(ok);
                    }
                }, e -> {
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                    if (userView != null) {
                        userView.onAvatarUpdated(false);
                    }
                }));
    }

    /** Deletes the account on the server (user/delete); the screen has cleared the local sign-in already, a failure is told. */
    public void logout(int userId, String openId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("openId", openId);
        compositeDisposable.add(RsaNetworkUtils.rsaPost("https://api.example/cleaner-app/user/delete",
                        JSON.toJSONString(map), BaseRet.class)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    MyLog.d(TAG, "delete user ret: " + baseRet.getCode());
                    if (baseRet.getCode() != 0) {
                        Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                    Toasty.error(MyApplication.getContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                }));
    }

    /** Withdraws the personal data with the request SettingPresenter.rollbackUserInfo sends. */
    public void clearData() {
        compositeDisposable.add(RsaNetworkUtils.rsaGet("https://www.cleaner-service.example/cleaner-app/invite/hasInvited2/" +
                        (int) SPUtils.get(MyApplication.getContext(), "user_id", -1), BaseRet.class)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if (userView != null) {
                        userView.onDataCleared();
                    }
                }, e -> MyLog.d(TAG, MyLog.getStackTrace(e))));
    }

    /** Drops the view and pending requests when the screen goes. */
    public void release() {
        userView = null;
        compositeDisposable.clear();
    }
}
