/*
 * Loads a theme package's Resources through PackageManager and resolves resource names against
 * that package. getInstance is the only way to build one and returns null when there is no usable
 * theme, so callers must check for null. Lookups go through identifier, where 0 means the name is
 * absent, and the apply methods then leave the view unchanged. The static background helpers stand
 * apart and work on any Drawable.
 */
package com.taldeno.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The theme package chosen in "selected_theme": its drawables and dimensions, looked up by name,
 * replace the dialer's own. A name the theme does not define leaves the view as it is.
 */
public class ThemeManager {
	/** The action of an activity that marks its package as a theme. */
	public static final String ACTION_THEME = "com.taldeno.themes.THEME";

	/**
	 * Resources of the theme package, not of the app, so ids from the app's R class do not apply
	 * to them.
	 */
	public final Resources resources;
	public final PackageInfo packageInfo;

	private ThemeManager(Resources resources, PackageInfo packageInfo) {
		this.resources = resources;
		this.packageInfo = packageInfo;
	}

	/**
	 * Null when no theme is chosen or its package is not installed.
	 */
	public static ThemeManager getInstance(Context context) {
		String themePackage = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("selected_theme", "");
		// Both an unset key and the default entry offered by the settings list have length 0.
		if (themePackage.length() == 0) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			return new ThemeManager(pm.getResourcesForApplication(themePackage),
					pm.getPackageInfo(themePackage, 0));
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.warn("Theme", "Theme not installed: " + themePackage);
			return null;
		}
	}

	private int identifier(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, which is why
		// callers test id > 0.
		return resources.getIdentifier(name, type, packageInfo.packageName);
	}

	public Drawable getDrawableResource(String name) {
		int id = identifier(name, "drawable");
		return id > 0 ? resources.getDrawable(id) : null;
	}

	public void applyBackground(View view, String name) {
		Drawable drawable = getDrawableResource(name);
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	public void applyImage(ImageView view, String name) {
		Drawable drawable = getDrawableResource(name);
		if (drawable != null) {
			view.setImageDrawable(drawable);
		}
	}

	public void applyLayoutMargin(View view, String name) {
		int id = identifier(name, "dimen");
		// Only views whose layout params carry margins take the value; others are left alone.
		// Example: a 4dp dimen at density 2 gives 8 px on all four sides.
		if (id > 0 && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			int margin = resources.getDimensionPixelSize(id);
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
			// Params changed in place take effect only after a new layout pass.
			view.requestLayout();
		}
	}

	/**
	 * Before Honeycomb a tiled bitmap background loses its tiling once inflated.
	 */
	public static boolean needsBackgroundFix() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static void fixBackground(Drawable background) {
		if (background instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) background;
			// mutate gives this drawable its own state, so other drawables loaded from the same
			// resource are not changed.
			bitmap.mutate();
			// Re-applies the tile modes the drawable already reports, changing nothing else.
			bitmap.setTileModeXY(bitmap.getTileModeX(), bitmap.getTileModeY());
		}
	}
}
