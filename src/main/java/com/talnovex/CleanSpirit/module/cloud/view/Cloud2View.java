/*
 * Callbacks for a cloud backup list screen: the file listing, each single recovery, full recovery
 * completion and deletion completion.
 */
package com.talnovex.CleanSpirit.module.cloud.view;

import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;

public interface Cloud2View {
    void onBackupFileList(BackupFileRet backup);
    void onRecoverOne();
    void onRecoverFinish();
    void onDeleteFinish();
}
