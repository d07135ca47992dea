/*
 * Callbacks through which folder browsing reports to its screen: a finished scan with its total
 * size, more entries for a path, then clean start, the running count and completion with the bytes
 * and paths cleaned.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.view;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;

import java.util.ArrayList;
import java.util.List;

public interface IView {

    /**
     * 扫描完毕，显示数据
     */
    void onScanFolderOver(ArrayList<FolderModel> data, long totalSize);
    /**
     * 解析路径，加载更多
     */
    void onLoadMore(ArrayList<FolderModel> res);

    /**
     * 开始清理
     */
    void beginClean();

    /**
     * 清理中，显示当前清理数目
     */
    void cleaningNum(int num);

    /**
     * 清理结束
     */
    void cleanOver(long cleanedSize, List<String> cleanedList);
}
