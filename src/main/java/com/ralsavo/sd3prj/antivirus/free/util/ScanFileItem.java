package com.ralsavo.sd3prj.antivirus.free.util;

import com.ralsavo.sdk.av.AvScanFile;

/**
 * An app on the scan exclusion list.
 */
public class ScanFileItem {
	private final AvScanFile.SourceType sourceType;
	private final String packageName;
	private final String appName;
	/** Set once the app is taken off the exclusion list. */
	boolean removed = false;

	public ScanFileItem(AvScanFile.SourceType sourceType, String packageName, String appName) {
		this.sourceType = sourceType;
		this.packageName = packageName;
		this.appName = appName;
	}

	public AvScanFile.SourceType getSourceType() {
		return sourceType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	/** Handled: included back, so nothing is left to do with it here. */
	public boolean isHandled() {
		return removed;
	}

	public boolean isInstalled() {
		return ScanManager.isInstalled(packageName);
	}

	public boolean isRemoved() {
		return removed;
	}
}
