// Stands in for com.tencent.cos.xml.exception.CosXmlClientException (Tencent COS Android SDK): a
// request that failed on this side (file unreadable, server unreachable).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
