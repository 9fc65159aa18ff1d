/*
 * Returns Settings.Secure.ANDROID_ID, read through the content resolver on each call.
 */
package com.taldeno.toolbox;

import android.content.Context;
import android.provider.Settings;

/**
 * This device's id, which the app registers as its username.
 */
public class ClientIdProvider {
	public String getClientId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
