/*
 * Lists detection categories, each with an int id, a display name and a severity from 1 to 3 (0
 * for CLEAN). Most ids are single bits. The two parse methods map text or an id back to a constant
 * and fall back to CLEAN when nothing matches.
 */
package com.ralsavo.sd3prj.security.item;

public enum ItemScanType {
    CLEAN(0, "Clean App", 0),
    SPYWARE(1, "Spyware", 3),
    REMOTE_CONTROL(2, "Remote Control", 3),
    ADWARE(4, "Adware", 1),
    VIRUS(8, "Virus", 3),
    /**
     * TEST shares id 8 with VIRUS, and RISKWARE shares 128 with PUA. Id lookups therefore return
     * whichever of each pair is declared first.
     */
    TEST(8, "Test", 3),
    WORM(16, "Worm", 3),
    TROJAN(32, "Trojan", 3),
    HACK_TOOL(64, "Hacktool", 3),
    PUA(128, "PUA", 2),
    RISKWARE(128, "Riskware", 2),
    PORN(256, "Porn", 1),
    BACKDOOR(512, "Backdoor", 3),
    EXPLOIT(1024, "Exploit", 3),
    UNSAFE_VERSION(2048, "Unsafe Version", 2),
    WHITE(4096, "White", 3),
    FRAUD(8192, "Fraud", 3),
    SUSPICIOUS(536870912, "Suspicous", 2),
    CIQ(1073741824, "CIQ", 3);

    public static final int SCAN_TYPE_SEVERITY_LOW = 1;
    public static final int SCAN_TYPE_SEVERITY_MEDIUM = 2;
    public static final int SCAN_TYPE_SEVERITY_HIGH = 3;

    private final int id;
    private final String name;
    private final int severity;

    ItemScanType(int id, String name, int severity) {
        this.id = id;
        this.name = name;
        this.severity = severity;
    }

    /**
     * Matches the display name, not the enum constant name, ignoring case. For example, "hacktool"
     * returns HACK_TOOL, while "HACK_TOOL" returns CLEAN. A null argument also ends with CLEAN,
     * because equalsIgnoreCase returns false for null.
     */
    public static ItemScanType parse(String scanType) {
        for (ItemScanType type : values()) {
            if (type.name.equalsIgnoreCase(scanType)) {
                return type;
            }
        }
        return CLEAN;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSeverity() {
        return severity;
    }

    /**
     * Scans values() in declaration order and returns the first id match. For example, parse(8)
     * gives VIRUS, never TEST, and parse(3) gives CLEAN.
     */
    public static ItemScanType parse(int id) {
        for (ItemScanType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return CLEAN;
    }
}
