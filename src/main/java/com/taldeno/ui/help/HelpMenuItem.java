package com.taldeno.ui.help;

/**
 * One help menu entry; actionId decides what onItemClick does, independent of list position.
 */
final class HelpMenuItem {
	
	final HelpMenuDialog owner;
	
	/** Icon resource id */
	public int iconRes;
	/** Title resource id */
	public int titleRes;
	/** ActionId */
	public int actionId;
	
	/**
	 * Constructor
	 * @param help owning help dialog
	 * @param iconResId icon resource
	 * @param titleResource title resource
	 * @param actionIdentifier action id of menu item
	 */
	public HelpMenuItem(HelpMenuDialog help, int iconResId, int titleResource, int actionIdentifier) {
		owner = help;
		iconRes = iconResId;
		titleRes = titleResource;
		actionId = actionIdentifier;
	}
}
