/*
 * Records one antivirus scan outcome: the scanned file, its threat category, a malware name and
 * the scan time. Identity and hashing depend on the scanned file alone, while ordering puts
 * malicious results ahead of the rest.
 */
package unnamed;

public final class AvScanResult implements Comparable {

    public final String malwareName;
    public final ScanRecord scannedFile;
    public final ThreatCategory scanType;
    public final long scannedTime;

    public AvScanResult(ScanRecord scanRecord, ThreatCategory threatCategory, String str, long j) {
        // Rejects a null category at once, since isMalicious dereferences it later.
        threatCategory.getClass();
        this.scannedFile = scanRecord;
        this.scanType = threatCategory;
        this.malwareName = str;
        this.scannedTime = j;
    }

    public final boolean isMalicious() {
        ThreatCategory threatCategory = this.scanType;
        // Compares by id: any category other than CLEAN or WHITE counts as malicious.
        return (threatCategory.getId() == ThreatCategory.CLEAN.getId() || threatCategory.getId() == ThreatCategory.WHITE.getId()) ? false : true;
    }

    @Override
    public final int compareTo(Object obj) {
        AvScanResult avScanResult = (AvScanResult) obj;
        avScanResult.getClass();
        // A malicious result sorts before one that is not.
        if (isMalicious() && !avScanResult.isMalicious()) {
            return -1;
        }
        // If only the other result is malicious, this one sorts after it; when both or neither
        // are, the files' own order decides.
        return !isMalicious() && avScanResult.isMalicious() ? 1 : this.scannedFile.compareWith(avScanResult.scannedFile);
    }

    @Override
    public final boolean equals(Object obj) {
        // Category, name and time are ignored, so two scans of the same file are equal.
        return (obj instanceof AvScanResult) && ((AvScanResult) obj).scannedFile.equals(this.scannedFile);
    }

    @Override
    public final int hashCode() {
        return this.scannedFile.hashKey.hashCode();
    }

    @Override
    public final String toString() {
        return "AvScanResult(avScanFile=" + this.scannedFile + ", avScanType=" + this.scanType + ", malwareName=" + this.malwareName + ", scannedTime=" + this.scannedTime + ")";
    }
}
