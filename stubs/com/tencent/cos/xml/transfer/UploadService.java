// Stands in for com.tencent.cos.xml.transfer.UploadService (Tencent COS Android SDK): a blocking
// upload of one file in slices of ResumeData.sliceSize, reporting progress; the bytes go where
// CosXmlService stores objects (the stand-in backend or its own folder).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;

public class UploadService {
    private final CosXmlService cosXmlService;
    private final ResumeData resumeData;
    private CosXmlProgressListener progressListener;

    public UploadService(CosXmlService cosXmlService, ResumeData resumeData) {
        this.cosXmlService = cosXmlService;
        this.resumeData = resumeData;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** Uploads the whole file and returns when it is stored. */
    public CosXmlResult upload() throws CosXmlClientException, CosXmlServiceException {
        // uploadId is never read, so every upload starts from the first byte; the SDK resumes the
        // multipart upload that the id names.
        return cosXmlService.putObject(resumeData.bucket, resumeData.cosPath, resumeData.srcPath,
                resumeData.sliceSize, progressListener);
    }

    /** Where an upload goes; uploadId null starts a new upload. */
    public static class ResumeData {
        public String bucket;
        public String cosPath;
        public String srcPath;
        public long sliceSize;
        public String uploadId;
    }
}
