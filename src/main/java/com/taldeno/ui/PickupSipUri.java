/*
 * Activity for typing a SIP address and handing it back as an activity result. OK builds the reply
 * from the field's ToCall value: the caller's extras, the callee under EXTRA_PHONE_NUMBER and the
 * account id under "id", with RESULT_OK. Cancel, or a null value from the field, gives
 * RESULT_CANCELED.
 */
package com.taldeno.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.widgets.EditSipUri;
import com.taldeno.widgets.EditSipUri.ToCall;

public class PickupSipUri extends Activity implements OnClickListener {
	
	private Button okButton;
	private EditSipUri sipUriField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickup_uri);
		
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		sipUriField = (EditSipUri) findViewById(R.id.sip_uri);
		TextView textField = sipUriField.getTextField();
		textField.setOnEditorActionListener(new SipUriEditorListener(this));
		
		sipUriField.setShowExternals(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.ok) {
			returnSelectedUri();
		} else if (id == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

	final void returnSelectedUri() {
		ToCall toCall = sipUriField.getValue();
		
		Intent intent = new Intent();
		if (toCall != null) {
			Intent callerIntent = getIntent();
			if (callerIntent != null) {
				Bundle callerBundle = callerIntent.getExtras();
				if (callerBundle != null) {
					// Caller extras go in first, so the callee and "id" put afterwards override
					// any keys with the same names.
					intent.putExtras(callerBundle);
				}
			}
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, toCall.getCallee());
			intent.putExtra("id", toCall.getAccountId());
			setResult(RESULT_OK, intent);			
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes on both paths, so the caller always receives a result.
		finish();
	}

}
