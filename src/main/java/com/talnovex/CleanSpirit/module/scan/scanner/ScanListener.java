/*
 * Callback that receives a scan root and the number of files counted under it.
 */
package com.talnovex.CleanSpirit.module.scan.scanner;

public interface ScanListener {

    void onScanOver(String root, long fileCount);

}
