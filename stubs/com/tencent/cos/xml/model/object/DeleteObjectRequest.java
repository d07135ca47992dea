// Stands in for com.tencent.cos.xml.model.object.DeleteObjectRequest (Tencent COS Android SDK):
// removes one object from a bucket (CosXmlService.deleteObject).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class DeleteObjectRequest extends CosXmlRequest {
    public DeleteObjectRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
