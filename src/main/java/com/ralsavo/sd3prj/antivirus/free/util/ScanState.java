package com.ralsavo.sd3prj.antivirus.free.util;

/**
 * Process-wide flags of the scans, the signature update and the licence check.
 */
public class ScanState {
	/** A scan started from ScanActivity or CustomScanActivity is running. */
	public static boolean manualScanning = false;
	/** ScanIService is running a boot or scheduled scan. */
	public static boolean backgroundScanning = false;
	/** The signatures are being replaced. */
	public static boolean updating = false;
	/** The system uninstall screen was opened for a listed app. */
	public static boolean uninstalling = false;
	public static boolean drawerLoaded = false;
	public static boolean licensed = false;
	/** Set until FrontActivity has run its first licence check in this process. */
	public static boolean licenseCheckPending = true;
}
