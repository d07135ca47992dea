/*
 * Asks a remote service whether the saved user has been invited and reports a yes/no answer to a
 * SettingView. hasInvited builds the request from the stored user id, runs it on a pool thread and
 * turns the reply into a boolean on the main thread. Each subscription goes into
 * compositeDisposable, so onDestroy can detach the view and cancel pending work.
 */
package com.talnovex.CleanSpirit.module.setting.presenter;

import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.SettingView;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingPresenter{
    private final static String TAG = SettingPresenter.class.getSimpleName();

    /**
     * Set to null by onDestroy; the success callback checks it before use, so an answer arriving
     * later is dropped.
     */
    private SettingView settingView;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public SettingPresenter(SettingView settingView) {
        this.settingView = settingView;
    }

    public void onDestroy(){
        settingView = null;

        compositeDisposable.clear();
    }

    public void hasInvited(){
        // The user id is read from shared preferences, with -1 when none is saved, and appended to
        // the request path.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaGet("http://www.service.example/cleaner-app/invite/hasInvited2/"
                + ((Integer) SPUtils.get(MyApplication.getContext(), "user_id", -1)).intValue(), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRet>() {
                    @Override
                    public void accept(BaseRet ret) throws Exception {
                        if (settingView != null){
                            boolean hasInvited = false;
                            // Only Integer or Double data is read; any value above zero, such as 3
                            // or 0.5, means invited, while 0, a negative, null or any other type
                            // leaves false.
                            if (ret.getData() instanceof Integer){
                                int temp = Integer.valueOf(ret.getData() + "");
                                hasInvited = temp > 0;
                            }else if (ret.getData() instanceof Double){
                                double temp = Double.valueOf(ret.getData() + "");
                                hasInvited = temp > 0;
                            }
                            settingView.onHasInvited(hasInvited);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Failures are only logged; the view gets no callback.
                        MyLog.d(TAG, MyLog.getStackTrace(e));
                    }
                }));
    }
}
