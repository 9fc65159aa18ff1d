/*
 * Handles a tap on a call row by storing that row's number in the static
 * DialerFragment.pendingPrefix and finishing the calling activity.
 */
package com.taldeno.ui;

import android.view.View;

import com.taldeno.ui.dialpad.DialerFragment;

final class CallRowClickListener implements View.OnClickListener 
{
	private final int position;
	final CallRowAdapter owner;

	CallRowClickListener (CallRowAdapter paramAdapter, int p)
	{
		super();
		this.owner=paramAdapter;
		this.position = p;
	}

	@Override
	public final void onClick(View v1) {
		DialerFragment.pendingPrefix = this.owner.numbers[this.position];
		this.owner.activity.finish();
	}
}
