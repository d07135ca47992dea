// Stands in for com.tencent.qcloud.core.auth.QCloudCredentialProvider (Tencent COS Android SDK):
// the type CosXmlService takes its credentials as. The stand-in storage signs nothing, so the
// interface carries no calls.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
}
