/*
 * Holds the content URI of the smsmessages table under DatabaseCProvider's authority, alongside
 * BaseColumns' standard column names.
 */
package com.taldeno.toolbox;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsContract implements BaseColumns{

	public static final Uri smsMessagesUri = 
			Uri.parse("content://" + DatabaseCProvider.AUTHORITY + "/smsmessages");
	
}
