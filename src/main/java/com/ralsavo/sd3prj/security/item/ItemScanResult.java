/*
 * Links one scanned file to its verdict: a detection type, a malware name, the pattern kind that
 * matched and the scan time. isVirus derives a yes/no answer from the detection type's id.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemScanResult {

    /**
     * This lists the kinds of match a verdict can come from. PATTERN_NONE sits alongside
     * signature, hash, dex and cloud matches.
     */
    public enum ScanPattern {
        PATTERN_NONE,
        PATTERN_PKG,
        PATTERN_PKG_SIG,
        PATTERN_SHA1,
        PATTERN_DEX,
        PATTERN_CLOUD
    }

    private ItemScanFile itemScanFile;
    private ItemScanType itemScanType;
    private String virusName;
    private ScanPattern scanPattern;
    private long scanTime;

    public ItemScanResult(ItemScanFile itemScanFile, ItemScanType itemScanType, String virusName, ScanPattern scanPattern, long scanTime) {
        this.itemScanFile = itemScanFile;
        this.itemScanType = itemScanType;
        this.virusName = virusName;
        this.scanPattern = scanPattern;
        this.scanTime = scanTime;
    }

    /**
     * Compares the scanned-file reference with ==, not ItemScanFile.equals. Two results for
     * separate ItemScanFile objects with the same path are therefore not equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ItemScanResult) && (((ItemScanResult) obj).getItemScanFile() == itemScanFile);
    }

    public ItemScanFile getItemScanFile() {
        return itemScanFile;
    }

    public ItemScanType getItemScanType() {
        return itemScanType;
    }

    public ScanPattern getScanPattern() {
        return scanPattern;
    }

    public long getScanTime() {
        return scanTime;
    }

    public String getVirusName() {
        return virusName;
    }

    /**
     * Returns false only when the type's id matches CLEAN (0) or WHITE (4096), and true for every
     * other id. For example, ADWARE with id 4 gives true. itemScanType must be non-null.
     */
    public boolean isVirus() {
        return itemScanType.getId() != ItemScanType.CLEAN.getId() && itemScanType.getId() != ItemScanType.WHITE.getId();
    }

    public void setItemScanType(ItemScanType itemScanType) {
        this.itemScanType = itemScanType;
    }

    public void setScanPattern(ScanPattern scanPattern) {
        this.scanPattern = scanPattern;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    @Override
    public String toString() {
        return "ItemScanResult{" +
                "itemScanFile=" + itemScanFile +
                ", itemScanType=" + itemScanType +
                ", virusName='" + virusName + '\'' +
                ", scanPattern=" + scanPattern +
                ", scanTime=" + scanTime +
                '}';
    }
}
