/*
 * Holds a list row's label and icon views so binding skips repeated view lookups.
 */
package com.taldeno.ui.account;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView label;
	ImageView icon;
}
