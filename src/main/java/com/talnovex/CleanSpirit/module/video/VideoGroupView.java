/*
 * Callbacks the video group screen implements: the group list, one chosen group's videos, and the
 * progress and results of saving and deleting.
 */
package com.talnovex.CleanSpirit.module.video;

import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
import com.talnovex.CleanSpirit.module.video.bean.VideoGroupBean;

import java.util.List;

public interface VideoGroupView  {

	void onVideos(List<VideoGroupBean> beans);

	void onSourceVideo(List<VideoBean> video,String source);

	void onSaveNum(int total);

	void onSaveOne();

	void onSaveOver();

	void onDeleteProgress(int progress);

	void onDeleteOver(long success, List<String> failed);

}
