package com.talnovex.clean.utils;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Outcome of one MultipartUploadHelper upload: exactly one field is set, the result on success
 * or the exception the upload failed with.
 */
public class ResultHelper {
    public CosXmlResult cosXmlResult;
    public CosXmlClientException qCloudException;
    public CosXmlServiceException qCloudServiceException;
}
