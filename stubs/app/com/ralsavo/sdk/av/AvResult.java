/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app calls. The verdict on one scanned file.
 */
package com.ralsavo.sdk.av;

public class AvResult {

    private final AvScanFile file;
    private final AvScanType type;
    private final String malwareName;

    public AvResult(AvScanFile file, AvScanType type, String malwareName) {
        this.file = file;
        this.type = type;
        this.malwareName = malwareName;
    }

    public AvScanFile getScanFile() {
        return file;
    }

    public AvScanType getSuspiciousType() {
        return type;
    }

    public String getMalwareName() {
        return malwareName;
    }
}
