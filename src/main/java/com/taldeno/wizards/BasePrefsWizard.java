/*
 * Builds a preference screen in code with one text field per account column, filled from the
 * SipProfile of the id extra. The fields are non-persistent, so nothing goes to shared
 * preferences. onPreferenceChange writes the single changed column straight to that account's row
 * in the provider. The password field never shows its value as a summary.
 */
package com.taldeno.wizards;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.taldeno.R;
import com.taldeno.api.SipProfile;

/**
 * Edits the account of the "id" extra. Each field is saved in the provider as soon as it is changed,
 * so the SIP service registers with it next time.
 */
public class BasePrefsWizard extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * FIELDS and TITLES are parallel: entry i of each describes the same field, so both must
	 * change together.
	 */
	private static final String[] FIELDS = { SipProfile.FIELD_DISPLAY_NAME, SipProfile.FIELD_USERNAME,
			SipProfile.FIELD_DATA, SipProfile.FIELD_REG_URI };
	private static final int[] TITLES = { R.string.display_name, R.string.username, R.string.password,
			R.string.registrar };

	private long accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent extra gives -1, and a missing account ends the screen before anything is
		// built.
		accountId = getIntent().getLongExtra("id", -1);
		SipProfile account = SipProfile.getProfileFromDbId(this, accountId);
		if (account == null) {
			finish();
			return;
		}
		// Values are keyed by column name, the same names used as preference keys.
		ContentValues values = account.getContentValues();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (int i = 0; i < FIELDS.length; i++) {
			EditTextPreference field = new EditTextPreference(this);
			field.setKey(FIELDS[i]);
			field.setTitle(TITLES[i]);
			// Keeps the edited value out of shared preferences; the provider row is its only
			// store.
			field.setPersistent(false);
			field.setText(values.getAsString(FIELDS[i]));
			if (FIELDS[i].equals(SipProfile.FIELD_DATA)) {
				field.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				// A null column leaves the summary empty.
				field.setSummary(field.getText());
			}
			field.setOnPreferenceChangeListener(this);
			screen.addPreference(field);
		}
		setPreferenceScreen(screen);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ContentValues values = new ContentValues();
		values.put(preference.getKey(), (String) newValue);
		// Only the changed column is sent, to the row addressed by ACCOUNTS_URI plus accountId.
		getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNTS_URI, accountId), values,
				null, null);
		if (!preference.getKey().equals(SipProfile.FIELD_DATA)) {
			preference.setSummary((String) newValue);
		}
		// Returning true lets the preference keep the new text.
		return true;
	}
}
