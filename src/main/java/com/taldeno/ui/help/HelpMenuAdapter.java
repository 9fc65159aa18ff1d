/*
 * Adapts HelpMenuItem objects to rows of the help list, replacing each row's text and left icon
 * with the item's title and icon resource ids.
 */
package com.taldeno.ui.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldeno.R;

import java.util.List;

final class HelpMenuAdapter extends ArrayAdapter {
	
	final HelpMenuDialog helpDialog;
	
	public HelpMenuAdapter(HelpMenuDialog helpDlg, Context context, List objects) {
		super(context, R.layout.help_list_row, android.R.id.text1, objects);
		
		helpDialog = helpDlg;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		HelpMenuItem item = (HelpMenuItem) getItem(position);
		// The row that ArrayAdapter returns is cast whole to TextView, so the root view of
		// help_list_row must be a TextView.
		TextView line = (TextView) v;
		
		line.setText(item.titleRes);
		line.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		
		return v;
	}
}
