/*
 * Callbacks for the cloud purchase screen, which receive the product listing and the result of
 * placing an order.
 */
package com.talnovex.CleanSpirit.module.cloud.view;

import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.cloud.bean.CloudProductRet;

public interface CloudPayView {
    void getCloudProduct(CloudProductRet productRet);
    void onOrder(OrderBean orderBean);
}
