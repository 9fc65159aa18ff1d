/*
 * Replacement for ActionBarSherlock's UtilityWrapper, which ActionBarSherlock 4.4.0 does not ship:
 * only the members the app calls.
 */
package com.actionbarsherlock.internal.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class UtilityWrapper {
	private static final UtilityWrapper INSTANCE = new UtilityWrapper();

	public static UtilityWrapper getInstance() {
		return INSTANCE;
	}

	public void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/** Invokes the method, returning null when it cannot be invoked. */
	public static Object safelyInvokeMethod(Method method, Object receiver, Object... args) {
		try {
			return method.invoke(receiver, args);
		} catch (Exception e) {
			return null;
		}
	}
}
