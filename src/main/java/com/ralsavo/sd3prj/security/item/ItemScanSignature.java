/*
 * Holds one signature entry: package name, signing-certificate SHA-1, malware name and an int
 * type. All fields are read-only after construction.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemScanSignature {

    private String packageName;
    private String sigSha1;
    private String virusName;
    /**
     * Kept as a raw int. This class does not map it to an ItemScanType.
     */
    private int virusType;

    public ItemScanSignature(String packageName, String sigSha1, String virusName, int virusType) {
        this.packageName = packageName;
        this.sigSha1 = sigSha1;
        this.virusName = virusName;
        this.virusType = virusType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSigSha1() {
        return sigSha1;
    }

    public String getVirusName() {
        return virusName;
    }

    public int getVirusType() {
        return virusType;
    }

    @Override
    public String toString() {
        return "ItemScanSignature{" +
                "packageName='" + packageName + '\'' +
                ", sigSha1='" + sigSha1 + '\'' +
                ", virusName='" + virusName + '\'' +
                ", virusType=" + virusType +
                '}';
    }
}
