/*
 * Stores a past scan's time, a system count, an sdcard count and a list of result strings. Every
 * field is read-only after construction.
 */
package com.ralsavo.sd3prj.security.item;

import java.util.List;

public class ItemScannedResult {

    private long scanTime;
    private int systemCount;
    private int sdcardCount;
    /**
     * The strings are kept exactly as supplied. This class does not parse them into ItemScanResult
     * objects.
     */
    private List<String> defaultAvResultStrList;

    public ItemScannedResult(long scanTime, int systemCount, int sdcardCount, List<String> defaultAvResultStrList) {
        this.scanTime = scanTime;
        this.systemCount = systemCount;
        this.sdcardCount = sdcardCount;
        this.defaultAvResultStrList = defaultAvResultStrList;
    }

    public List<String> getDefaultAvResultStrList() {
        return defaultAvResultStrList;
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getSdcardCount() {
        return sdcardCount;
    }

    public int getSystemCount() {
        return systemCount;
    }

    @Override
    public String toString() {
        return "ItemScannedResult{" +
                "scanTime=" + scanTime +
                ", systemCount=" + systemCount +
                ", sdcardCount=" + sdcardCount +
                ", defaultAvResultStrList=" + defaultAvResultStrList +
                '}';
    }
}
