package com.ralsavo.sd3prj.antivirus.free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;

import java.util.Locale;

/**
 * BroadcastReceiver assigned to process system broadcast events e.g. locale changed, etc
 */
public class ConfigChangeReceiver extends BroadcastReceiver {
    
	/**
	 * Acts only on ACTION_LOCALE_CHANGED; a null action or null context returns without doing
	 * anything.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {	
		if (intent.getAction() != null) {
			if (context != null) {
				if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					String strLocaleLang = null;
					String prefsFile = "MainState";
					
					// The lookup reads the "MainState" preferences with a null default, and its
					// return value is not kept.
					PreferenceHelper.getString(context.getApplicationContext(), "LocaleLanguage", strLocaleLang, prefsFile);

					// Reads the language from the context's current resource configuration after
					// the locale change.
					Configuration config = context.getResources().getConfiguration();
					Locale systemLocale = config.locale;
					strLocaleLang = systemLocale.getLanguage();
				}
			}
		}
	}	
}
