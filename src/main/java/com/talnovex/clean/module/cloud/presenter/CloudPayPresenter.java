/*
 * Fetches cloud storage products and creates payment orders for the cloud pay screen. Both
 * requests run on a ThreadPoolUtils thread and return on the main thread. They reach the
 * CloudPayView only while it is attached and the reply code is 0; other codes and all errors are
 * only logged. onDestroy nulls the view and clears pending subscriptions.
 */
package com.talnovex.clean.module.cloud.presenter;

import com.alibaba.fastjson.JSON;
import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.module.cloud.bean.CloudProductRet;
import com.talnovex.clean.module.cloud.view.CloudPayView;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CloudPayPresenter {

    private CloudPayView mView;
    /**
     * Created in the constructor and cleared, not disposed, in onDestroy, so it can still take new
     * requests afterwards.
     */
    protected CompositeDisposable compositeDisposable;

    private static final String TAG = "PayRewardPresenter";

    public CloudPayPresenter(CloudPayView view) {
        compositeDisposable = new CompositeDisposable();
        this.mView = view;
    }

    public void onDestroy() {
        mView = null;
        compositeDisposable.clear();
    }

    /**
     * Sends the account's open_id from app_setting.db, the amount as the string it was given, and
     * the product id; the order bean goes to the view unchanged.
     */
    public void getOrder(String chargeNum, int productId) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("amount", chargeNum);
        map.put("productId", productId);
        Observable<OrderBean> observable = RsaNetworkUtils.rsaPost("https://api.cleaner.example/cleaner-app/pay/cloud", JSON.toJSONString(map), OrderBean.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderBean -> {
                    // Logged before the view check, so codes are still recorded after onDestroy.
                    MyLog.d(TAG, " --> " + orderBean.getCode());
                    if (mView != null) {
                        if (orderBean.getCode() == 0) {
                            mView.onOrder(orderBean);
                            MyLog.d(TAG, " --> getCode ");
                        }
                    }
                }, throwable -> MyLog.d(TAG, " throwable " + throwable.getMessage())));
    }

    /**
     * Reads the product list with a plain GET that carries no account data.
     */
    public void getCloudProduct() {
        MyLog.d(TAG, "getOrder: " + "https://api.cleaner.example/cleaner-app/cloud/productList");
        Observable<CloudProductRet> observable = RsaNetworkUtils.rsaGet("https://api.cleaner.example/cleaner-app/cloud/productList", CloudProductRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cloudProductRet -> {
                    MyLog.d(TAG, " --> " + cloudProductRet.getCode());
                    if (mView != null) {
                        if (cloudProductRet.getCode() == 0) {
                            mView.getCloudProduct(cloudProductRet);
                            MyLog.d(TAG, " --> getCode ");
                        }
                    }
                }, throwable -> MyLog.d(TAG, " throwable " + throwable.getMessage())));
    }
}
