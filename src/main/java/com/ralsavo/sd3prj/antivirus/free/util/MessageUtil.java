/*
 * Shows a short toast; it needs a thread with a Looper, such as the main thread.
 */
package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class MessageUtil {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
