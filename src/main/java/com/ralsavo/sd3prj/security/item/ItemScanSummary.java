/*
 * Bundles one scan's time, a system count, a storage count and the list of per-file results. Every
 * field is set once in the constructor and read through getters.
 */
package com.ralsavo.sd3prj.security.item;

import java.util.List;

public class ItemScanSummary {

    private long scanTime;
    private int systemCount;
    private int storageCount;
    /**
     * The list is stored and returned by reference, so callers share one mutable list.
     */
    private List<ItemScanResult> itemScanResultList;

    public ItemScanSummary(long scanTime, int systemCount, int storageCount, List<ItemScanResult> itemScanResultList) {
        this.scanTime = scanTime;
        this.systemCount = systemCount;
        this.storageCount = storageCount;
        this.itemScanResultList = itemScanResultList;
    }

    public List<ItemScanResult> getItemScanResultList() {
        return itemScanResultList;
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getStorageCount() {
        return storageCount;
    }

    public int getSystemCount() {
        return systemCount;
    }

    @Override
    public String toString() {
        return "ItemScanSummary{" +
                "scanTime=" + scanTime +
                ", systemCount=" + systemCount +
                ", storageCount=" + storageCount +
                ", itemScanResultList=" + itemScanResultList +
                '}';
    }
}
