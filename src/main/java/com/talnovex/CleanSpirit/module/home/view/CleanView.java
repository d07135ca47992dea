/*
 * Callbacks for a home cleaning flow: scanned size, progress, scan and custom finish sizes, clean
 * completion, and a selected plan item.
 */
package com.talnovex.CleanSpirit.module.home.view;

import com.talnovex.CleanSpirit.app.bean.OrderBean;

//HomePresenter的回调逻辑接口
public interface CleanView {

    //清理
    void onCleanFinish();

    void onScanSize(long size);

    void onProgress(int progress);

    void onScanFinish(long size);

    void onCustomFinish(long realSize);

    //规划项选中
    void onOrder(OrderBean orderBean);

}
