/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app calls. One thing to scan: an installed package or a file on storage.
 */
package com.ralsavo.sdk.av;

import android.content.pm.PackageInfo;

public class AvScanFile {

    public enum SourceType { PackageInfo, ApkFile }

    private final SourceType sourceType;
    private final String packageName;
    private final String path;

    public AvScanFile(PackageInfo info) {
        this(SourceType.PackageInfo, info.packageName,
                info.applicationInfo == null ? null : info.applicationInfo.sourceDir);
    }

    public AvScanFile(SourceType sourceType, String packageName, String path) {
        this.sourceType = sourceType;
        this.packageName = packageName;
        this.path = path;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }
}
