/*
 * Callbacks for listing backup files, one recovered item, and the end of a recover or delete.
 */
package com.talnovex.clean.module.cloud.view;

import com.talnovex.clean.module.cloud.bean.BackupFileRet;

public interface Cloud2View {

    void onRecoverOne();

    void onBackupFileList(BackupFileRet backupFileRet);

    void onRecoverFinish();

    void onDeleteFinish();

}
