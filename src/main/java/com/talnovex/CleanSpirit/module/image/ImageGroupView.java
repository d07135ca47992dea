/*
 * Callbacks through which the image group presenter reports the group list, one group's images,
 * save progress and delete progress to its screen.
 */
package com.talnovex.CleanSpirit.module.image;

import com.talnovex.CleanSpirit.module.image.bean.ImageBean;
import com.talnovex.CleanSpirit.module.image.bean.ImageGroupBean;

import java.util.List;

public interface ImageGroupView {
    void onImages(List<ImageGroupBean> groups);

    void onSourceImages(List<ImageBean> images, String source);

    void onSaveNum(int num);

    void onSaveOne();

    void onSaveOver();

    void onDeleteProgress(int progress);

    void onDeleteOver(long size, List<String> paths);
}
