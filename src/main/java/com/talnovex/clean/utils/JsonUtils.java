/*
 * Passes straight through to fastjson's JSON class, so its parse errors reach the caller
 * unchanged.
 */
package com.talnovex.clean.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON conversion over fastjson.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
