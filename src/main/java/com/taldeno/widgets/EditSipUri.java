/*
 * Vertical pair built in code: an AccountChooserButton above a single-line text field for URIs.
 * getValue reads both at once into a ToCall, so the caller gets the account id and the callee
 * together or gets nothing.
 */
package com.taldeno.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.api.SipProfile;

/**
 * A SIP address to call, typed in, with the account to call it from.
 */
public class EditSipUri extends LinearLayout {

	/**
	 * Immutable result of getValue. Its constructor is package-private, so only code in this
	 * package creates one.
	 */
	public static class ToCall {
		private final long accountId;
		private final String callee;

		ToCall(long accountId, String callee) {
			this.accountId = accountId;
			this.callee = callee;
		}

		public long getAccountId() {
			return accountId;
		}

		public String getCallee() {
			return callee;
		}
	}

	private final AccountChooserButton accountChooser;
	private final EditText textField;

	public EditSipUri(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Built with null attributes. Its constructor still selects the first active account
		// straight away.
		accountChooser = new AccountChooserButton(context, null);
		textField = new EditText(context);
		textField.setHint(R.string.sip_address);
		textField.setSingleLine(true);
		textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		// Shows a Go key, but this view sets no editor listener; the owner must attach one through
		// getTextField.
		textField.setImeOptions(EditorInfo.IME_ACTION_GO);
		addView(accountChooser);
		addView(textField);
	}

	public TextView getTextField() {
		return textField;
	}

	/**
	 * The typed address and the chosen account; null while the field is empty or no account is
	 * chosen.
	 */
	public ToCall getValue() {
		// Trimmed, so a field holding only spaces counts as empty.
		String callee = textField.getText().toString().trim();
		SipProfile account = accountChooser.getSelectedAccount();
		if (callee.length() == 0 || account == null) {
			return null;
		}
		// An external account's negative id is passed through unchanged.
		return new ToCall(account.id, callee);
	}

	public void setShowExternals(boolean showExternals) {
		// Only forwarded to the chooser, which stores the flag.
		accountChooser.setShowExternals(showExternals);
	}
}
