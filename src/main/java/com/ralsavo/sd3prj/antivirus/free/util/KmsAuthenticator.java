package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the KMS licence server for a new ticket and stores it through LicenseVerifier. The server is
 * the one that preference "SpfsServerHost" of "SpfsCategory" names (a base URL); with none set
 * there is no server to ask. Runs on the caller's thread.
 */
public class KmsAuthenticator {

	static final String PATH = "mservice/?q=mobile_service/1.6/license&op=get_expired_date";

	/** True when the server granted a licence; a refusal or a failed call keeps the old ticket. */
	public static boolean authenticate() {
		Context context = LicenseVerifier.getInstance().getContext();
		if (context == null) {
			return false;
		}
		String host = PreferenceHelper.getString(context, "SpfsServerHost", null, "SpfsCategory");
		if (host == null) {
			DebugLog.info("KMS authentication: no licence server set");
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(host + PATH).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			String ssn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			OutputStream out = connection.getOutputStream();
			out.write(("ssn=" + URLEncoder.encode(ssn == null ? "" : ssn, "UTF-8")
					+ "&package_name=" + URLEncoder.encode(context.getPackageName(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != 200) {
				DebugLog.info("KMS authentication refused: HTTP " + connection.getResponseCode());
				return false;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			String expiry = answer.optString("license_expired_date", "").replaceAll("[^0-9]", "");
			if (!answer.optBoolean("license_status", false) || expiry.length() < 8) {
				DebugLog.info("KMS authentication refused: no licence");
				return false;
			}
			LicenseVerifier.putLicenseData(context, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ","
					+ expiry.substring(0, 8) + ",true");
			return true;
		} catch (Exception e) {
			DebugLog.info("KMS authentication failed: " + e);
			return false;
		}
	}
}
