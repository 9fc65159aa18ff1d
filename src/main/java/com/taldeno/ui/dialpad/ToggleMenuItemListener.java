/*
 * Menu listener that sets the dialer's rewrite option to the opposite of the menu item's checked
 * state and always reports the click as handled.
 */
package com.taldeno.ui.dialpad;

import com.actionbarsherlock.view.MenuItem;

final class ToggleMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final DialerFragment fragment;

	ToggleMenuItemListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onMenuItemClick(MenuItem menuItem) {
		fragment.setRewriteEnabled(!fragment.rewriteMenuItem.isChecked());
		return true;
	}
}
