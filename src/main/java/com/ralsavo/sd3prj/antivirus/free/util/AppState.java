package com.ralsavo.sd3prj.antivirus.free.util;

/**
 * Process-wide flags of the screens.
 */
public class AppState {
	public static boolean isTestMode = false;
	public static boolean isProgressShowing = false;
}
