/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app calls. The verdict of a scanned file; ids are bit values (MonitorService
 * tells adware by 4 and an unsafe version by 128).
 */
package com.ralsavo.sdk.av;

public enum AvScanType {
    CLEAN(0),
    MALWARE(1),
    ADWARE(4),
    UNSAFE_VERSION(128);

    private final int id;

    AvScanType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type with this id; an unknown id counts as malware. */
    public static AvScanType fromId(int id) {
        for (AvScanType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return MALWARE;
    }
}
