package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;

/**
 * Keeps the licence ticket that the KMS server hands out, as "yyyyMMdd,expiry,status" (the day it
 * was issued first) in the preference file "LicenseState".
 */
public class LicenseVerifier {

	private static LicenseVerifier instance;
	private Context context;

	public static synchronized LicenseVerifier getInstance() {
		if (instance == null) {
			instance = new LicenseVerifier();
		}
		return instance;
	}

	/** The stored ticket, or null when the KMS server never granted one. */
	public static String getLicenseData(Context context) {
		getInstance().context = context.getApplicationContext();
		return PreferenceHelper.getString(context, "LicenseData", null, "LicenseState");
	}

	static void putLicenseData(Context context, String data) {
		PreferenceHelper.putString(context, "LicenseData", data, "LicenseState");
	}

	/** True while the stored ticket is granted and its expiry day (yyyyMMdd) has not passed. */
	public static boolean isLicensed(Context context) {
		String data = getLicenseData(context);
		if (data == null || data.split(",").length != 3) {
			return false;
		}
		String[] fields = data.split(",");
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		return fields[2].equals("true") && fields[1].compareTo(today) >= 0;
	}

	Context getContext() {
		return context;
	}
}
