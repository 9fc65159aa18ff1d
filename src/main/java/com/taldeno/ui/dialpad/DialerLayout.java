/*
 * Shows or hides the dialer's auto-complete list as the layout's height crosses a threshold, and
 * tells the DialpadCallback each time. onSizeChanged is the only place the list's visibility is
 * set. canShowList combines the measured room with the forced-off flag set by the owner.
 */
package com.taldeno.ui.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldeno.R;

/**
 * The dialer's layout. With the dial pad shown, the auto-complete list fits only on a screen at
 * least MIN_HEIGHT_FOR_LIST_DP high; when that changes the list is shown or hidden and the
 * listener told.
 */
public class DialerLayout extends LinearLayout {
	private static final int MIN_HEIGHT_FOR_LIST_DP = 560;

	private boolean forceNoList = false;
	private boolean roomForList = false;
	private DialpadCallback listener;

	public DialerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canShowList() {
		return !forceNoList && roomForList;
	}

	/** True where the list is shown in a pane of its own. */
	public void setForceNoList(boolean forceNoList) {
		this.forceNoList = forceNoList;
	}

	public void setAutoCompleteListVisibiltyChangedListener(DialpadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The threshold is in dp, so it is scaled to pixels: at density 2.0 the layout needs at
		// least 1120 px.
		boolean room = h >= MIN_HEIGHT_FOR_LIST_DP * getResources().getDisplayMetrics().density;
		// Acts only on a change. roomForList starts false, so a first size below the threshold
		// leaves the list as inflated.
		if (room != roomForList) {
			roomForList = room;
			boolean padShown = findViewById(R.id.dialPad).getVisibility() == VISIBLE;
			findViewById(R.id.autoCompleteList).setVisibility(!padShown || canShowList() ? VISIBLE : GONE);
			if (listener != null) {
				listener.onAutoCompleteListVisibilityChanged();
			}
		}
	}
}
