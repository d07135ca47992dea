package com.talnovex.clean.utils;

import com.talnovex.clean.config.Config;

import java.util.Map;
import java.util.SortedMap;

/**
 * Signs a WeChat Pay request: MD5 over the non-empty parameters in key order, "k=v&...&key=API key",
 * upper-cased.
 */
public class PayCommonUtil {

    public static String createSign(String charset, SortedMap<String, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !"".equals(value) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        sb.append("key=").append(Config.KEY);
        return MD5Util.getMD5Str(sb.toString()).toUpperCase();
    }
}
