/*
 * Bottom bar that wires four buttons from the inflated layout to one OnDialActionListener. Clicks
 * dispatch by view id, and a long press on the call button goes to dialLast.
 */
package com.taldeno.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.taldeno.R;

/**
 * The dialer's bottom bar: the wallet (buy credit), the call button (a long press redials), the
 * video call button and help.
 */
public class DialerCallBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface OnDialActionListener {
		void placeCall();

		void placeVideoCall();

		void buyCredit();

		void dialLast();

		void openHelpMenu();
	}

	private OnDialActionListener listener;

	public DialerCallBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation, so this cannot run in the constructor. A
		// missing id makes findViewById return null and throws here.
		for (int id : new int[] { R.id.wallet, R.id.dialButton, R.id.videoCallButton, R.id.helpButton }) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.dialButton).setOnLongClickListener(this);
	}

	public void setOnDialActionListener(OnDialActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps are ignored.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.dialButton) {
			listener.placeCall();
		} else if (id == R.id.videoCallButton) {
			listener.placeVideoCall();
		} else if (id == R.id.wallet) {
			listener.buyCredit();
		} else {
			// Only the four ids wired in onFinishInflate reach here, so the remaining one is the
			// help button.
			listener.openHelpMenu();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			listener.dialLast();
		}
		// Returning true consumes the long press even without a listener, so no click follows it.
		return true;
	}

	/** The call button stays usable on an empty field, where it brings back the last number. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the video button follows the bar's enabled state.
		findViewById(R.id.videoCallButton).setEnabled(enabled);
	}

	public void setVideoEnabled(boolean enabled) {
		// GONE also frees the button's space in the layout.
		findViewById(R.id.videoCallButton).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
}
