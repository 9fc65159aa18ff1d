/*
 * Binds account rows from a cursor to list items that show a label and an icon. It relies on the
 * owning fragment's column indexes and avatar cache. newView stores the row's views in a
 * ViewHolder tag. bindView refreshes the column indexes from the cursor, then shows the cached
 * avatar for the account id if there is one, or else the icon for the account's wizard type.
 */
package com.taldeno.ui.account;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.utils.AvatarImage;
import com.taldeno.wizards.WizardIcons;

final class AccountsChooserAdapter extends ResourceCursorAdapter {

	final AccountsChooserListFragment fragment;

	public AccountsChooserAdapter(AccountsChooserListFragment fragment, Context context) {
		// Starts with a null cursor and no flags, so no rows appear until a cursor is supplied.
		super(context, R.layout.accounts_chooser_list_item, null, 0);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Views without a holder tag are left untouched.
		if (holder != null) {
			fragment.updateColumnsIndex(cursor);

			Long acc = cursor.getLong(fragment.idColumn);
			String label = cursor.getString(fragment.labelColumn);
			String wizard = cursor.getString(fragment.typeColumn);

			//Bind the data efficiently with the holder
			holder.label.setText(label);
			boolean retrieved = false;
			if (fragment.avatarCache != null) {
				AvatarImage img = fragment.avatarCache.getAvatar(acc);
				if (img != null) {
					holder.icon.setImageBitmap(img.toBitmap());
					retrieved=true;
				}
			}
			// Covers both a missing cache and a cache with no avatar for this account.
			if(!retrieved)
				holder.icon.setImageResource(WizardIcons.iconFor(wizard));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);

		if (view.getTag() == null) {
			ViewHolder vh = new ViewHolder();
			vh.label = (TextView) view.findViewById(R.id.AccTextView);
			vh.icon = (ImageView) view.findViewById(R.id.wizard_icon);
			view.setTag(vh);
		}
		return view;
	}

}
