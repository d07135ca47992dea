/*
 * Callbacks that deliver storage and memory progress, a user-type signal, the end of database
 * setup and a list of message strings.
 */
package com.talnovex.clean.module.home.view;

import com.talnovex.clean.module.home.bean.ProgressInfo;

import java.util.List;

public interface HomeView {

    void onStorageProgress(ProgressInfo progressInfo);

    void onMemoryProgress(ProgressInfo progressInfo);

    void onUserType();

    void onInitDatabaseFinish();

    void onMsg(List<String> msgList);
}
