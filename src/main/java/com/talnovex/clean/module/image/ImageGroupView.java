/*
 * Callbacks from the image group presenter to its screen: the group and image lists, save
 * counting, and delete progress and result.
 */
package com.talnovex.clean.module.image;

import com.talnovex.clean.module.image.bean.ImageBean;
import com.talnovex.clean.module.image.bean.ImageGroupBean;

import java.util.List;

public interface ImageGroupView {
    void onImages(List<ImageGroupBean> list);
    void onSourceImages(List<ImageBean> list, String tag);
    void onSaveNum(int totalNum);
    void onSaveOne();
    void onSaveOver();
    void onDeleteProgress(int progress);
    void onDeleteOver(long size, List<String> pathList);
}
