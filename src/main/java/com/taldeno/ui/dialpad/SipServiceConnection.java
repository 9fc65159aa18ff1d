/*
 * Keeps the dialer fragment's sipService field in step with a bound SIP service. The field is set
 * to the binder's interface on connect and reset to null on disconnect, so code using it must
 * check for null.
 */
package com.taldeno.ui.dialpad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.taldeno.api.SipServiceInterface;

final class SipServiceConnection implements ServiceConnection {
	final DialerFragment fragment;
	
	SipServiceConnection(DialerFragment fragment) {
		this.fragment = fragment;
	}

	public final void onServiceConnected(ComponentName that, IBinder iBinder) {
		fragment.sipService = SipServiceInterface.Stub.asInterface(iBinder);
	}

	public final void onServiceDisconnected(ComponentName that) {
		fragment.sipService = null;
	}
}
