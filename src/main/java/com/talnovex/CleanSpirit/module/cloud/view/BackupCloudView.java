/*
 * Callbacks through which the cloud backup screen receives backup info, upload completion for a
 * given sort value, and cloud user details.
 */
package com.talnovex.CleanSpirit.module.cloud.view;

import com.talnovex.CleanSpirit.module.cloud.bean.BackupCloudInfo;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;

public interface BackupCloudView {
    void onBackupCloudInfo(BackupCloudInfo info);
    void onUploadFinish(int sort);
    void onCloudUserInfo(CloudUserRet ret);
}
