package com.talnovex.CleanSpirit.module.home.view;

import com.talnovex.CleanSpirit.app.bean.UpgradeBean;
import com.talnovex.CleanSpirit.module.home.bean.AutoUploadBean;

/**
 * Desc: Main要实现的接口列表
 */
public interface FragmentView {

    //下载更新结果
    void onUpgradeInfo(UpgradeBean upgradeBean);

    //回收站文件数
    void onTrashNum(long num);

    //多媒体文件扫描进度
    void updateScanProgress(String name);

    //刷新图片缓存数量
    void updateImageCache(long packageCache);

    //刷新视频缓存数量
    void updateVideoCache(long total);

    //刷新文档缓存数量
    void updateOtherCache(long total);

    //手动关闭了自动上传功能
    void onAddUploadTip(long size);

    //自动上传
    void onUpload(AutoUploadBean uploadBean);
}
