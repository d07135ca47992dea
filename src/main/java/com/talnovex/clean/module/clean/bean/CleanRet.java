/*
 * Totals for a clean run: how many items were skipped, their bytes, and the bytes cleaned.
 */
package com.talnovex.clean.module.clean.bean;

public class CleanRet {

    private int skipNum;
    private long skipSize;
    private long cleanSize;

    public CleanRet(int skipNum, long skipSize, long cleanSize) {
        this.skipNum = skipNum;
        this.skipSize = skipSize;
        this.cleanSize = cleanSize;
    }

    public int getSkipNum() {
        return skipNum;
    }

    public long getSkipSize() {
        return skipSize;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    /**
     * Adds another result's three totals into this one; 2 skipped items of 100 bytes plus 1 of 50
     * gives 3 items and 150 bytes.
     */
    public void addCleanRet(CleanRet ret) {
        skipNum += ret.getSkipNum();
        skipSize += ret.getSkipSize();
        cleanSize += ret.getCleanSize();
    }

}
