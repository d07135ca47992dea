/*
 * Lazily creates one shared CosXmlService client for the Tencent Cloud object storage bucket named
 * by BUCKET. Instance creation uses double-checked locking: the volatile field lets readers skip
 * the lock after the first creation. The lock makes concurrent first calls build the client only
 * once. The Context passed on the very first call is the one the client receives, and later
 * callers' contexts are ignored.
 */
package com.talnovex.CleanSpirit.config;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.common.Region;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

public class QServiceCfg {
    private static volatile QServiceCfg instance;
    public static final String BUCKET = "backup-cloud";
    public CosXmlService cosXmlService;

    public static QServiceCfg instance(Context context) {
        if (instance == null) {
            synchronized (QServiceCfg.class) {
                if (instance == null) {
                    instance = new QServiceCfg(context);
                }
            }
        }
        return instance;
    }

    private QServiceCfg(Context context) {
        String appId = "YOUR_APP_ID";
        String region = Region.AP_Guangzhou.getRegion();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .isHttps(true)
                .setAppidAndRegion(appId, region).
                setDebuggable(false)
                .builder();
        String secretId = "YOUR_SECRET_ID";
        String secretKey = "YOUR_SECRET_KEY";
        // Lifetime of each short-term signature the credential provider produces, here 600 seconds
        // (10 minutes).
        long keyDuration = 600; //秒
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);
    }
}
