/*
 * Starts account registration when the register button is clicked. It hides the button and shows a
 * non-cancelable progress dialog kept on the Register screen. It then passes a client id to a
 * RegisterTask, which later dismisses that dialog.
 */
package com.taldeno.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import com.taldeno.R;
import com.taldeno.toolbox.ClientIdProvider;
import com.taldeno.utils.AppLog;

/**
 * Handles clicks on the register button.
 */
final class RegisterClickListener implements View.OnClickListener {

	private final Button button;

	final Register		register;
	
	RegisterClickListener(Register register,
			Button button) {
		this.register = register;
		this.button = button;
	}

	public final void onClick(View v) {

		AppLog.debug(Register.TAG, "onClick()");

		// An invisible view takes no clicks, so the button can't start a second registration while
		// one runs.
		button
		.setVisibility(View.INVISIBLE);
		
		// show spinner
		this.register.progressDialog = ProgressDialog.show(
				this.register.context,
				this.register.getResources().getString(R.string.app_name),
				this.register.getResources().getString(R.string.acct_registering), true,
				false
				);
		
		ClientIdProvider clidProvider = new ClientIdProvider();
    	String clid = clidProvider.getClientId(this.register.context);
		
		RegisterTask rt = new RegisterTask(this);
		// The client id becomes args[0] in RegisterTask and is sent as the username.
		rt.execute(new String[] {clid});
	}
}
