/*
 * Drives the settings screen by starting one background request per public method on the
 * ThreadPoolUtils pool and delivering the result to SettingView on the Android main thread. Each
 * subscription is registered in compositeDisposable. The invite query reads the user id from
 * SPUtils key user_id, while the avatar and nickname updates take it as an argument and post
 * fastjson-encoded maps through RsaNetworkUtils. Failures are only logged, so the view hears
 * nothing on error. onDestroy drops the view and clears the subscriptions, and every callback
 * checks the view for null first.
 */
package com.talnovex.clean.module.setting.presenter;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.SettingView;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.utils.MultipartUploadHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResultHelper;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter {
    private static final String TAG = "SettingPresenter";

    private SettingView settingView;
    /**
     * Holds every subscription started here so that onDestroy can dispose of them together.
     */
    protected CompositeDisposable compositeDisposable;

    public SettingPresenter(SettingView mainView) {
        this.compositeDisposable = new CompositeDisposable();
        this.settingView = mainView;
    }

    public void onDestroy() {
        this.settingView = null;
        compositeDisposable.clear();
    }

    public void hasInvited() {
        // The stored user_id is appended to the URL, and with no stored id the default -1 is used,
        // giving a path ending in /-1.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaGet("https://www.cleaner-service.example/cleaner-app/invite/hasInvited2/" +
                (int) SPUtils.get(MyApplication.getContext(), "user_id", -1), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if(settingView != null){
                        boolean hasIn = false;
                        // The data field may arrive as an Integer or a Double depending on how the
                        // JSON number was parsed, and either counts as invited when above zero.
                        // For example, 2.0 gives true and 0 gives false, while any other type,
                        // including null, leaves false.
                        if(baseRet.getData() instanceof Integer){
                            hasIn = (int) baseRet.getData() > 0;
                        }else if(baseRet.getData() instanceof Double){
                            hasIn = (double) baseRet.getData() > 0;
                        }
                        settingView.onHasInvited(hasIn);
                    }
                }, e ->{
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }));
    }

    public void rollbackUserInfo() {
        // Sends the same invite query as hasInvited but ignores the response body, so any
        // successful reply just triggers onRollUserInfo.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaGet("https://www.cleaner-service.example/cleaner-app/invite/hasInvited2/" +
                (int) SPUtils.get(MyApplication.getContext(), "user_id", -1), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    if(settingView != null){
                        settingView.onRollUserInfo();
                    }
                }, e ->{
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }));
    }

    public void updateAvatar(String path, int userId) {
        // Runs synchronously on the subscribing pool thread, uploading the file first and then
        // posting its access URL. An exception in either step reaches the error consumer instead
        // of onUpdateAvatar.
        Observable<Boolean> observable = Observable.create(emitter -> {
            // The upload object name is the current time in milliseconds, an underscore and the
            // file name taken from path, so repeated uploads of one file get distinct names.
            ResultHelper resultHelper = new MultipartUploadHelper().start("avatar", path,
                    System.currentTimeMillis() + "_" + StringUtils.getPathFileName(path), null);
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("avatar", resultHelper.cosXmlResult.accessUrl);
            String dataStr = JSON.toJSONString(map);
            BaseRet baseRet = RsaNetworkUtils.rsaPostSyn("https://www.cleaner-service.example/cleaner-app/user/updateAvatar", dataStr, BaseRet.class);
            if (baseRet != null && baseRet.getCode() == 0) {
                emitter.onNext(true);
                // HEAD_PATH is stored only when the server returns code 0, on the worker thread,
                // after true has been emitted.
                SPUtils.put(MyApplication.getContext(), "HEAD_PATH", resultHelper.cosXmlResult.accessUrl);
            } else {
                emitter.onNext(false);
            }
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if(settingView != null){
                        settingView.onUpdateAvatar(success);
                    }
                }, e ->{
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }));
    }

    public void updateNickname(String nickname, int userId) {
        // Follows the same flow as updateAvatar without the upload: a null reply or any non-zero
        // code emits false rather than an error.
        Observable<Boolean> observable = Observable.create(emitter -> {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("nickname", nickname);
            String dataStr = JSON.toJSONString(map);
            BaseRet baseRet = RsaNetworkUtils.rsaPostSyn("https://www.cleaner-service.example/cleaner-app/user/updateNickname", dataStr, BaseRet.class);
            if (baseRet != null && baseRet.getCode() == 0) {
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if(settingView != null){
                        settingView.onUpdateNickName(success);
                    }
                }, e ->{
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }));
    }
}
