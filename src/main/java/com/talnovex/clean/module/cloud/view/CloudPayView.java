/*
 * Callbacks that hand a payment screen a created order and the list of cloud products.
 */
package com.talnovex.clean.module.cloud.view;

import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.module.cloud.bean.CloudProductRet;

public interface CloudPayView {

    void onOrder(OrderBean orderBean);

    void getCloudProduct(CloudProductRet cloudProductRet);
}
