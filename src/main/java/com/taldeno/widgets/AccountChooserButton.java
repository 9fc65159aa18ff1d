/*
 * Compound view of an icon and a label for the selected SipProfile, backed by the accounts content
 * provider. The constructor picks the lowest-id active account. onClick rebuilds the account items
 * of a popup menu from a fresh query each time, so newly active or deactivated accounts show up.
 * onMenuItemSelected reloads the chosen profile and tells the listener. Items from
 * addExtraMenuItem sit outside the account group, survive each rebuild, and get false from
 * onMenuItemSelected.
 */
package com.taldeno.widgets;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.api.SipProfile;
import com.taldeno.wizards.WizardIcons;

/**
 * Shows the account calls go out with; a tap, while changeable, opens a menu of the active
 * accounts and the extra items added by the owner. It starts on the first active account.
 */
public class AccountChooserButton extends LinearLayout implements View.OnClickListener, MenuBuilder.Callback {

	public interface OnAccountChangeListener {
		void onChangingAccount();

		void onAccountChanged(AccountChooserButton accountButton);
	}

	/**
	 * Separates account items from extra items, which menu.add(titleRes) places in group 0.
	 */
	private static final int ACCOUNTS_GROUP = 1;

	private final ImageView icon;
	private final TextView label;
	private final MenuBuilder menu;
	private SipProfile account;
	private OnAccountChangeListener listener;
	private boolean changeable = true;
	/** Call handlers outside SIP; the app has none to list. */
	private boolean showExternals = false;

	public AccountChooserButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		label = new TextView(context);
		// Padding is in raw pixels, not dp.
		label.setPadding(12, 0, 0, 0);
		addView(icon);
		addView(label);
		setOnClickListener(this);
		menu = new MenuBuilder(context);
		menu.setCallback(this);

		Cursor c = activeAccounts();
		// The query can return null. With no active account nothing is shown, and
		// getSelectedAccount stays null.
		if (c != null) {
			if (c.moveToFirst()) {
				showAccount(new SipProfile(c));
			}
			c.close();
		}
	}

	private Cursor activeAccounts() {
		return getContext().getContentResolver().query(SipProfile.ACCOUNTS_URI, null,
				SipProfile.FIELD_ACTIVE + "=?", new String[] { "1" }, SipProfile.FIELD_ID);
	}

	private void showAccount(SipProfile selected) {
		account = selected;
		// A null profile clears the label and asks WizardIcons for the icon of a null type.
		label.setText(selected == null ? "" : selected.displayName);
		icon.setImageResource(WizardIcons.iconFor(selected == null ? null : selected.authType));
	}

	@Override
	public void onClick(View v) {
		if (!changeable) {
			return;
		}
		if (listener != null) {
			// The listener hears of the change before the menu opens, even if the user then
			// dismisses it without choosing.
			listener.onChangingAccount();
		}
		// Old account items are removed first, so repeated taps do not stack duplicates.
		menu.removeGroup(ACCOUNTS_GROUP);
		Cursor c = activeAccounts();
		if (c != null) {
			while (c.moveToNext()) {
				SipProfile choice = new SipProfile(c);
				// The item id is the account id cast to int; onMenuItemSelected passes it back to
				// getProfileFromDbId.
				menu.add(ACCOUNTS_GROUP, (int) choice.id, Menu.NONE, choice.displayName);
			}
			c.close();
		}
		new MenuPopupHelper(getContext(), menu, this).show();
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
		if (item.getGroupId() != ACCOUNTS_GROUP) {
			return false;
		}
		// The profile is read again from the provider, so edits made since the menu opened are
		// picked up. If the row is gone, showAccount receives null.
		showAccount(SipProfile.getProfileFromDbId(getContext(), item.getItemId()));
		if (listener != null) {
			listener.onAccountChanged(this);
		}
		return true;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
	}

	public MenuItem addExtraMenuItem(int titleRes) {
		return menu.add(titleRes);
	}

	public void setOnAccountChangeListener(OnAccountChangeListener listener) {
		this.listener = listener;
	}

	public SipProfile getSelectedAccount() {
		return account;
	}

	/** An account without an id of the provider is not one of the app's SIP accounts. */
	public boolean isSipExternal() {
		// Only an account with a negative id counts; no account gives false.
		return account != null && account.id < 0;
	}

	public void setChangeable(boolean changeable) {
		this.changeable = changeable;
	}

	public void setShowExternals(boolean showExternals) {
		this.showExternals = showExternals;
	}
}
