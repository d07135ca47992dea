/*
 * Callbacks that report an int progress, scan and garbage sizes as longs, the end of cleaning or a
 * custom pass, and an order bean.
 */
package com.talnovex.clean.module.home.view;

import com.talnovex.clean.app.bean.OrderBean;

public interface CleanView {

    void onProgress(int progress);

    //扫描垃圾总数回调
    void onScanSize(long size);

    void onScanFinish(long garbageSize);

    //清理完成
    void onCleanFinish();

    void onCustomFinish(long size);

    void onOrder(OrderBean orderBean);

}
