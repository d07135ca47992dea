// Stands in for com.tencent.cos.xml.model.CosXmlRequest (Tencent COS Android SDK): a request on
// one object of a bucket.
package com.tencent.cos.xml.model;

import java.util.Set;

public abstract class CosXmlRequest {
    protected final String bucket;
    protected final String cosPath;
    private long signDuration;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    /**
     * How long the request's signature lasts (seconds) and which parameters and headers it
     * covers. The stand-in storage signs nothing; the duration is kept.
     */
    public void setSign(long signDuration, Set<String> parameters, Set<String> headers) {
        this.signDuration = signDuration;
    }
}
