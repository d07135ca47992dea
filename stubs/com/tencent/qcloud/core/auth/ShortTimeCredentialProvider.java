// Stands in for com.tencent.qcloud.core.auth.ShortTimeCredentialProvider (Tencent COS Android SDK):
// a secret id/key pair whose signatures last the given number of seconds. Kept as given; the
// stand-in storage signs nothing.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    private final String secretId;
    private final String secretKey;
    private final long keyDuration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.keyDuration = keyDuration;
    }
}
