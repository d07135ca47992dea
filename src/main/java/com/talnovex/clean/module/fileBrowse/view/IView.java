/*
 * Callbacks a folder-browsing view receives: scan results with a size, further loaded entries, and
 * the start, running count and end of a clean.
 */
package com.talnovex.clean.module.fileBrowse.view;

import com.talnovex.clean.module.fileBrowse.bean.FolderModel;

import java.util.ArrayList;
import java.util.List;

public interface IView {
    void onScanFolderOver(ArrayList<FolderModel> list, long size);
    void onLoadMore(ArrayList<FolderModel> list);
    void beginClean();
    void cleanOver(long clean, List<String> noRootPath);
    void cleaningNum(int num);
}
