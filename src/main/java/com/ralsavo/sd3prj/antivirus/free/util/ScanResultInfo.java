/*
 * Holds one scan finding and turns it into and out of a single tab-separated line, the form
 * ScanManager uses for scan logs and stored results. The public constructor takes a finding from
 * the engine and looks up its label. fromDetailString rebuilds a finding from a line. threat and
 * excluded live only in memory and are not in the line, so a finding read back starts as a threat
 * and not excluded until ScanManager marks it.
 */
package com.ralsavo.sd3prj.antivirus.free.util;

import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanFile;
import com.ralsavo.sdk.av.AvScanType;

/**
 * One finding of a scan, as listed, logged ("pkg<i>" of a SCANRESULT_ file) and stored.
 */
public class ScanResultInfo {
	private final AvScanFile.SourceType sourceType;
	private final String packageName;
	private final String apkPath;
	private final String appName;
	private final AvScanType type;
	private final String malwareName;
	private boolean threat = true;
	private boolean excluded = false;

	public ScanResultInfo(AvResult result) {
		this(result.getScanFile().getSourceType(), result.getScanFile().getPackageName(), result.getScanFile().getPath(),
				ScanManager.labelOf(result.getScanFile()), result.getSuspiciousType(), result.getMalwareName());
	}

	private ScanResultInfo(AvScanFile.SourceType sourceType, String packageName, String apkPath, String appName,
			AvScanType type, String malwareName) {
		this.sourceType = sourceType;
		this.packageName = packageName;
		this.apkPath = apkPath;
		this.appName = appName;
		this.type = type;
		this.malwareName = malwareName;
	}

	/** Tab-separated: source type, package, path, app name, type id, malware name. */
	public String toDetailString() {
		// Null fields are written as the text "null". On reading, only package and path turn back
		// into null. A tab or newline inside any field breaks the line apart.
		return sourceType + "\t" + packageName + "\t" + apkPath + "\t" + appName + "\t" + type.getId() + "\t" + malwareName;
	}

	/** Reads what toDetailString wrote; null for anything else. */
	public static ScanResultInfo fromDetailString(String detail) {
		// The -1 limit keeps trailing empty fields, so "PackageInfo\tcom.x\tnull\tX\t1\t" still
		// gives six fields, with an empty malware name.
		String[] f = detail == null ? new String[0] : detail.split("\t", -1);
		if (f.length != 6) {
			return null;
		}
		// Only the field count is checked. An unknown source type makes valueOf throw
		// IllegalArgumentException, and a type field that is not a number makes parseInt throw.
		return new ScanResultInfo(AvScanFile.SourceType.valueOf(f[0]), f[1].equals("null") ? null : f[1],
				f[2].equals("null") ? null : f[2], f[3], AvScanType.fromId(Integer.parseInt(f[4])), f[5]);
	}

	public AvScanFile.SourceType getSourceType() {
		return sourceType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getAppName() {
		return appName;
	}

	public AvScanType getType() {
		return type;
	}

	public String getMalwareName() {
		return malwareName;
	}

	public boolean isThreat() {
		return threat;
	}

	public void setThreat(boolean threat) {
		this.threat = threat;
	}

	/** An installed app that is not installed any more. */
	public boolean isUninstalled() {
		// A file finding never counts as uninstalled; only a package finding is checked against
		// the installed apps.
		return sourceType == AvScanFile.SourceType.PackageInfo && !ScanManager.isInstalled(packageName);
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void markExcluded() {
		excluded = true;
	}
}
