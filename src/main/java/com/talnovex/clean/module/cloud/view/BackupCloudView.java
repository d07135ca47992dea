/*
 * Callbacks a backup screen implements to receive cloud backup info, cloud user info and a
 * finished-upload count.
 */
package com.talnovex.clean.module.cloud.view;

import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.clean.module.cloud.bean.BackupCloudInfo;

public interface BackupCloudView {

    void onBackupCloudInfo(BackupCloudInfo backupCloudInfo);

    void onCloudUserInfo(CloudUserRet userRet);

    void onUploadFinish(int num);
}
