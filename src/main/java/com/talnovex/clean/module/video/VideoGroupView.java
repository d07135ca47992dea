/*
 * Callbacks through which the video group presenter delivers the grouped list, one source's videos
 * with a title, and save and delete progress.
 */
package com.talnovex.clean.module.video;

import com.talnovex.clean.module.video.bean.VideoBean;
import com.talnovex.clean.module.video.bean.VideoGroupBean;

import java.util.List;

public interface VideoGroupView {
    void onVideos(List<VideoGroupBean> videoGroupBeans);

    void onSourceVideo(List<VideoBean> allVideoList, String source);

    void onSaveNum(int num);

    void onSaveOne();

    void onSaveOver();

    void onDeleteProgress(int progress);

    void onDeleteOver(long size, List<String> pathList);
}
