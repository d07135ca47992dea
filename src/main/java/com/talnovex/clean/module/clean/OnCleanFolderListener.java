/*
 * Receives percentage progress and the freed size in bytes with the paths counted as cleaned.
 */
package com.talnovex.clean.module.clean;

import java.util.List;

public interface OnCleanFolderListener {

    void onProgress(int progress);

    void onFinish(long totalSize, List<String> result);

}
