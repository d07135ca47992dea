/*
 * A screen implements these callbacks to receive scan progress text, cache totals for video, image
 * and other files, a trash count, upgrade info and upload prompts.
 */
package com.talnovex.clean.module.home.view;

import com.talnovex.clean.app.bean.UpgradeBean;
import com.talnovex.clean.module.home.bean.AutoUploadBean;

public interface FragmentView {

    void updateScanProgress(String info);

    void updateVideoCache(long num);

    void updateImageCache(long num);

    void updateOtherCache(long cacheNum);

    void onTrashNum(long size);

    void onUpgradeInfo(UpgradeBean upgradeInfo);

    void onAddUploadTip(long num);

    void onUpload(AutoUploadBean autoUploadBean);
}
