/*
 * A plain holder with two public fields; nothing here sets or checks them.
 */
package com.taldeno.toolbox;

import android.content.Context;

/**
 * The username being set up, with the context that stores it.
 */
public class CredentialsHolder {
	public String username;
	public Context context;
}
