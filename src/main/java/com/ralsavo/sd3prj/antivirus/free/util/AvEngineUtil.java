package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;

import com.ralsavo.sdk.av.AvException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The scan engine as the dashboard sees it: started and asked for its signature version.
 */
public class AvEngineUtil {

	public static void init(Context context) throws AvException {
		ScanManager.init(context);
	}

	/** The version of the loaded signatures, or null when none are loaded. */
	public static String getSignatureVersion() throws AvException {
		return ScanManager.getSignatureVersion();
	}

	/** Replaces the signatures, notes the time as "LastCheckSig" and gives the new version. */
	public static String update(Context context) throws AvException {
		ScanManager.updateSignatures(context);
		PreferenceHelper.putString(context, "LastCheckSig",
				new SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.ENGLISH).format(new Date()), "ScanState");
		return getSignatureVersion();
	}
}
