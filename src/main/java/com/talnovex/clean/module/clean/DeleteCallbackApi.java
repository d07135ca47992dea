/*
 * Both methods default to doing nothing, so a listener overrides only the reports it needs.
 */
package com.talnovex.clean.module.clean;

import java.util.List;

/**
 * Hears a CloudFileManager delete: the percent done, then the bytes freed and the paths removed.
 */
public interface DeleteCallbackApi {

    default void onProgress(int progress) {
    }

    default void onFinish(long size, List<String> paths) {
    }
}
