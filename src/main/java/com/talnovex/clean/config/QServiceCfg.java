/*
 * Builds one shared COS XML client for the app, set up for HTTPS in the Guangzhou region with a
 * short-time credential provider. Callers get it through instance(Context) and use the public
 * cosXmlService field; the bucket name constants sit alongside it.
 */
package com.talnovex.clean.config;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.common.Region;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

public class QServiceCfg {
    /**
     * volatile lets the unsynchronized first check see a fully constructed instance.
     */
    private static volatile QServiceCfg instance;

    /**
     * Double-checked locking: only the first caller's Context is used to build the client, and any
     * Context passed in later calls is ignored.
     */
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

    public static final String BUCKET_AVATAR = "avatar";
    public static final String BUCKET_BACKUP = "backup-cloud";
    public CosXmlService cosXmlService;

    private QServiceCfg(Context context) {
        String appid = "YOUR_APP_ID";
        String region = Region.AP_Guangzhou.getRegion();

        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder().setAppidAndRegion(appid, region)
                .isHttps(true)
                .setDebuggable(false)
                .builder();

        String secretId = "YOUR_SECRET_ID"; //云 API 密钥 SecretId
        String secretKey = "YOUR_SECRET_KEY"; //云 API 密钥 SecretKey
        long keyDuration = 600; //秒

        // The provider is built from the secret pair and the keyDuration above, and the service
        // built next uses it for its credentials.
        ShortTimeCredentialProvider qCloudCredentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);

        cosXmlService = new CosXmlService(context, serviceConfig, qCloudCredentialProvider);
    }
}
