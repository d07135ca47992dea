/*
 * Fetches cloud storage products and creates payment orders for a CloudPayView through
 * RsaNetworkUtils. Requests run on a ThreadPoolUtils thread and are delivered on the main thread.
 * Only replies with code 0 reach the view, while other codes and errors are only logged. onDestroy
 * nulls mView and clears the disposables, so replies that arrive later are dropped.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.cloud.bean.CloudProductRet;
import com.talnovex.CleanSpirit.module.cloud.view.CloudPayView;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CloudPayPresenter {

    /**
     * The log tag is a fixed string and is not taken from this class's name.
     */
    private final static String TAG = "PayRewardPresenter";
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private CloudPayView mView;

    public CloudPayPresenter(CloudPayView mView) {
        this.mView = mView;
    }

    public void onDestroy() {
        this.mView = null;
        compositeDisposable.clear();
    }

    public void getOrder(String payChannel, int payType) {
        // The stored open_id identifies the account placing the order and is read on the calling
        // thread.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        // payChannel is sent under amount and payType under productId, so callers must pass values
        // the server expects for those keys.
        map.put("amount", payChannel);
        map.put("productId", payType);
        Observable<OrderBean> ret = RsaNetworkUtils.rsaPost("http://api.backend.example/cleaner-app/" + "pay/cloud", JSON.toJSONString(map), OrderBean.class);
        Disposable subscribe = ret.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderBean -> {
                    MyLog.d(TAG, " --> " + orderBean.getCode());
                    if (null != mView) {
                        // A nonzero code gives the view no callback at all, only a log line.
                        if (orderBean.getCode() == 0) {
                            mView.onOrder(orderBean);
                            MyLog.d(TAG, " --> getCode ");
                        }
                    }
                }, (Throwable e) -> {
                    MyLog.d(TAG, " throwable " + e.getMessage());
                });
        compositeDisposable.add(subscribe);
    }

    public void getCloudProduct() {
        MyLog.d(TAG, "getOrder: " + "http://api.backend.example/cleaner-app/" + "cloud/productList");
        Observable<CloudProductRet> ret = RsaNetworkUtils.rsaGet("http://api.backend.example/cleaner-app/" + "cloud/productList", CloudProductRet.class);
        Disposable subscribe = ret.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cloudProductRet -> {
                    MyLog.d(TAG, " --> " + cloudProductRet.getCode());
                    if (null != mView) {
                        // Same rule as getOrder: the product list reaches the view only on code 0
                        // and only while mView has not been cleared by onDestroy.
                        if (cloudProductRet.getCode() == 0) {
                            mView.getCloudProduct(cloudProductRet);
                            MyLog.d(TAG, " --> getCode ");
                        }
                    }
                }, (Throwable e) -> {
                    MyLog.d(TAG, " throwable " + e.getMessage());
                });
        compositeDisposable.add(subscribe);
    }
}
