/*
 * Callbacks a grid presenter uses to report save counts, delete progress and totals, upload
 * results and cloud space problems.
 */
package com.talnovex.CleanSpirit.module.image;

import java.util.List;

/**
 * Desc:多媒体文件Presenter回调接口
 */
public interface ImageGridView {

    //开始添加数据
    void onSaveNum(int num);

    void onSaveOne();

    void onSaveFinish();

    //删除进度
    void onDeleteProgress(int progress);

    void onDeleteOver(long size, List<String> list);

    //空间不足
    void showNoSpaceTip();

    //加入上传
    void onUploadFinish(int num);

    //文件未找到
    void onNoFileTip();
}
