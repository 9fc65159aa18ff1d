/*
 * Declares the one call the bound SIP service offers, makeCall, together with a Stub base class
 * that the service subclasses. A client turns the binder returned from onBind back into this
 * interface with Stub.asInterface.
 */
package com.taldeno.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the bound SIP service offers.
 */
public interface SipServiceInterface extends IInterface {

	void makeCall(String callee, int accountId, Bundle options) throws RemoteException;

	/**
	 * The service's binder. The service runs in the app's own process, so a bound binder is always
	 * this local object.
	 */
	abstract class Stub extends Binder implements SipServiceInterface {
		private static final String DESCRIPTOR = "com.taldeno.api.SipServiceInterface";

		public Stub() {
			// Registers this object under the descriptor, so that queryLocalInterface in
			// asInterface finds it and returns it.
			attachInterface(this, DESCRIPTOR);
		}

		public static SipServiceInterface asInterface(IBinder binder) {
			return binder == null ? null : (SipServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
