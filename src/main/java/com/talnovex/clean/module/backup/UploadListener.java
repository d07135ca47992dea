/*
 * Bridges the upload library's per-file progress callback to BackupService. One listener is built
 * per file with everything that describes it, and on every progress tick it passes all of that
 * unchanged, with the bytes sent and the total, to the service's static notifyUploadProgress. It
 * keeps no state between ticks, so the service alone decides when the upload is done.
 */
package com.talnovex.clean.module.backup;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

import java.io.File;

/**
 * Progress of the upload of one backed-up file, handed back to its BackupService with everything
 * the service needs to record the file once all bytes are sent.
 */
public class UploadListener implements CosXmlProgressListener {
    private final BackupService service;
    private final String originPath;
    private final String cloudName;
    private final String cloudThumbPath;
    private final int type;
    private final int encryptKey;
    private final int thumbEncryptKey;
    private final File clearFile;
    private final String compressPath;

    public UploadListener(BackupService service, String originPath, String cloudName, String cloudThumbPath, int type,
                          int encryptKey, int thumbEncryptKey, File clearFile, String compressPath) {
        this.service = service;
        this.originPath = originPath;
        this.cloudName = cloudName;
        this.cloudThumbPath = cloudThumbPath;
        this.type = type;
        this.encryptKey = encryptKey;
        this.thumbEncryptKey = thumbEncryptKey;
        this.clearFile = clearFile;
        this.compressPath = compressPath;
    }

    @Override
    public void onProgress(long complete, long target) {
        BackupService.notifyUploadProgress(service, originPath, cloudName, cloudThumbPath, type, encryptKey,
                thumbEncryptKey, clearFile, compressPath, complete, target);
    }
}
