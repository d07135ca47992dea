// Stands in for com.tencent.cos.xml.model.CosXmlResult (Tencent COS Android SDK): the answer to a
// request; accessUrl is where the object can be fetched.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String accessUrl;
}
