/*
 * Uploads a local file to a COS bucket in 1 MiB slices through the SDK's UploadService and wraps
 * the outcome in a ResultHelper. The COS service configuration is fetched once in the constructor
 * and reused by every upload. uploadService is replaced on each call and holds only the latest
 * one. One overload targets a fixed bucket, while the other takes the bucket from the caller.
 */
package com.talnovex.clean.utils;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.UploadService;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.config.QServiceCfg;

/**
 * 分片上传 Helper
 */

public class MultipartUploadHelper {

    QServiceCfg qServiceCfg;

    UploadService uploadService;

    public MultipartUploadHelper() {
        qServiceCfg = QServiceCfg.instance(MyApplication.getContext());
    }
    public ResultHelper start(String srcPath, String cosPath, CosXmlProgressListener listener){
         ResultHelper resultHelper = new ResultHelper();
         UploadService.ResumeData resumeData = new UploadService.ResumeData();
         resumeData.bucket = "backup-cloud" ;
         resumeData.cosPath = cosPath;
         // Slices are 1024 * 1024 = 1048576 bytes, so a 2.5 MiB file is sent in three parts.
         resumeData.sliceSize = 1 * 1024 * 1024;
         resumeData.srcPath = srcPath;
         // No previous upload id is given, so each call starts a new multipart upload rather than
         // continuing one.
         resumeData.uploadId = null;

         uploadService = new UploadService(qServiceCfg.cosXmlService, resumeData);
         if(listener != null){
             uploadService.setProgressListener(listener);
         }
         try {
             // upload() hands back its result directly, so this call blocks until the upload
             // finishes or fails.
             CosXmlResult result = uploadService.upload();
             resultHelper.cosXmlResult = result;
             MyLog.d("XIAO", result.accessUrl);
         } catch (CosXmlClientException e) {
             MyLog.d("XIAO", "QCloudException =" + e.getMessage() );
             resultHelper.qCloudException = e;
         } catch (CosXmlServiceException e) {
             MyLog.d("XIAO", "QCloudServiceException =" + e );
             resultHelper.qCloudServiceException = e;
         }

         return  resultHelper;
     }

    public ResultHelper start(String bucket, String srcPath, String cosPath, CosXmlProgressListener listener){
        ResultHelper resultHelper = new ResultHelper();
        UploadService.ResumeData resumeData = new UploadService.ResumeData();
        resumeData.bucket = bucket ;
        resumeData.cosPath = cosPath;
        resumeData.sliceSize = 1 * 1024 * 1024;
        resumeData.srcPath = srcPath;
        resumeData.uploadId = null;

        // Built per call from the shared service and this call's resume data, replacing any
        // service left from an earlier upload.
        uploadService = new UploadService(qServiceCfg.cosXmlService, resumeData);
        if(listener != null){
            uploadService.setProgressListener(listener);
        }
        try {
            CosXmlResult result = uploadService.upload();
            resultHelper.cosXmlResult = result;
            MyLog.d("XIAO",result.accessUrl);
        } catch (CosXmlClientException e) {
            MyLog.d("XIAO","QCloudException ="+e.getMessage());
            resultHelper.qCloudException = e;
        } catch (CosXmlServiceException e) {
            MyLog.d("XIAO","QCloudServiceException ="+e.toString());
            resultHelper.qCloudServiceException = e;
        }
        return resultHelper;
    }
}
