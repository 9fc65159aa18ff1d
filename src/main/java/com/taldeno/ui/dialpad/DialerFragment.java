/*
 * Runs a phone dialer screen whose digits field takes input from an on-screen pad, hardware keys,
 * contact picks and prefixes queued by other code. After each edit it tries to detect a country
 * from country and area-code tables, which onCreate loads from a content provider, and shows that
 * country's flag and name. placeCall keeps only the digits and needs more than seven. When a
 * country was detected it trims the number and dials. Otherwise it offers a corrected number in a
 * dialog before dialNumber passes it to the bound SIP service. Setup order matters: onAttach
 * builds the settings that onCreate reads, and onCreateView must run before any method that
 * touches views.
 */
package com.taldeno.ui.dialpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.utils.UtilityWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.taldeno.R;
import com.taldeno.api.DialedNumber;
import com.taldeno.api.SipProfile;
import com.taldeno.api.SipServiceInterface;
import com.taldeno.rewrite.RewriteRules;
import com.taldeno.toolbox.ContentLookup;
import com.taldeno.toolbox.PhoneNumberCorrector;
import com.taldeno.toolbox.PhoneNumberHelper;
import com.taldeno.ui.BooleanChangeListener;
import com.taldeno.ui.help.HelpMenuDialog;
import com.taldeno.utils.AccountSettings;
import com.taldeno.utils.AppLog;
import com.taldeno.utils.FeatureFlags;
import com.taldeno.utils.HapticHelper;
import com.taldeno.utils.ThemeManager;
import com.taldeno.utils.contacts.ContactsSearchAdapter;
import com.taldeno.widgets.AccountChooserButton;
import com.taldeno.widgets.DialerCallBar;
import com.taldeno.widgets.Dialpad;

public class DialerFragment extends SherlockFragment implements
		TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, BooleanChangeListener, DialpadCallback, DialerCallBar.OnDialActionListener, Dialpad.OnDialKeyListener {
	// numbers and labels of the contact picked last
	private static String[] contactNumbers = new String[100];
	private static String[] contactLabels = new String[100];
	/**
	 * Count of valid leading entries in the two arrays above. Each contact pick resets it, so
	 * entries past this index are stale and ignored.
	 */
	private static int contactCount = 0;
	private static String contactName = "";
	/**
	 * Both are public static so other code can queue text before this fragment resumes; onResume
	 * consumes each once and sets it back to null.
	 */
	public static String pendingPrefix = null;
	public static String predialText = null;
	
	//countryCodes and areaCodes are used
	//to detect the country using the prefix
	private static String[][] countryCodes= null;
	/**
	 * After onCreate, each countryCodes row is {uid, ISOCode} sorted by uid. Each areaCodes row is
	 * {country_uid, completeAreaCode}, sorted descending by the area code.
	 */
	private static String[][] areaCodes= null;
	
	//Content Lookup and Content providers are used
	//to get data from external database
	private static final String countryUri = "content://com.taldeno.toolbox.databasecprovider/country";
	/**
	 * Both URIs are queried only once, in onCreate, to fill the static tables above.
	 */
	private static final String countryAreaCodeUri = "content://com.taldeno.toolbox.databasecprovider/countryareacode";
	
	private HapticHelper hapticHelper;
	private AccountSettings accountSettings;
	private ContentLookup contentLookup;

	//service communication with SipService
	SipServiceInterface sipService;
	
	//indicates if a country was detected
	private Boolean countryFound = false;
	
	//indicates if one digit was removed from the number
	private boolean skipFirstDigit = false;
	
	private boolean useDualPanes;
	
	ContactsSearchAdapter autoCompleteAdapter;
	private ContactsSearchFragment autoCompleteFragment;
	private SearchResultClickListener autoCompleteClickListener;
	private ListView autoCompleteList;
	private Drawable activeBackground;
	private Drawable normalBackground;
	//to detect the country using the prefix
	final PhoneNumberHelper countryDetector = new PhoneNumberHelper();
	
	private DialerLayout dialerLayout;
	private String pendingText = null;
	/**
	 * Null until onCreate sets it. It always holds the inverse of the argument last given to
	 * setTextMode: true means the dialpad is shown and the editor is in keypad mode, false means
	 * the dialpad is hidden.
	 */
	private Boolean textMode = null;
	
	private DialerCallBar callBar;

	//MenuItem toggling the rewrite rules
	MenuItem rewriteMenuItem;
	private TextView rewriteTextInfo;
	DigitsEditText digitsEditor;
	
	private Dialpad dialPad;
	private ImageButton switchTextButton;
	private ImageButton weirdButton;
	private ImageView flagView, favView;
	//countryNameView is used to display
	//detected country name
	private TextView countryNameView;
	//accountChooser is the button needed to select a SIP account
	private AccountChooserButton accountChooser;
	Button walletButton;

	
	/**
	 * The delete button is in both arrays, so it gets a click listener (one character) and a
	 * long-click listener (clear all). button0 long press inserts '+'; button1 long press returns
	 * false and does nothing.
	 */
	private final int[] deleteButtonIds = new int[] { R.id.deleteButton };
	private final int[] dialpadButtonIds = new int[] { R.id.button0,
			R.id.button1, R.id.deleteButton };
	
	/**
	 * Positive button of the correction dialog: writes the corrected number into the outer
	 * fragment's editor and dials it. The parent argument is unused.
	 */
	private class SetNumberListener implements DialogInterface.OnClickListener {
		private String setNumber;

		public SetNumberListener(DialerFragment parent, String setNumber) {
			this.setNumber = setNumber;
		}

		public void onClick(DialogInterface dialog, int which) {
			digitsEditor.setText(setNumber);
			dialNumber();
		}
	}
	/**
	 * "Yes" button of the ten-digit dialog: prepends 1 before dialing, so 5551234567 is dialed as
	 * 15551234567.
	 */
	private class DialPrefixListener implements DialogInterface.OnClickListener {
		private String setNumber;

		public DialPrefixListener(DialerFragment parent,String setNumber) {

			this.setNumber = setNumber;
		}

		public void onClick(DialogInterface dialog, int which) {
			digitsEditor.setText("1"+setNumber);
			dialNumber();
		}
	}
	/**
	 * "No" button of the ten-digit dialog: dials the number exactly as corrected, without the
	 * leading 1.
	 */
	private class DialNumberListener implements DialogInterface.OnClickListener {
		private String setNumber;

		public DialNumberListener(DialerFragment parent,String setNumber) {
			this.setNumber = setNumber;
		}
		public void onClick(DialogInterface dialog, int which) {
			digitsEditor.setText(setNumber);
			dialNumber();
		}
	}
	/**
	 * Cancel button of the correction dialog: empties the field so nothing is left half-dialed.
	 */
	private class HowToDialClickListener implements
			DialogInterface.OnClickListener {
		public HowToDialClickListener(DialerFragment parent) {
		}

		public void onClick(DialogInterface dialog, int which) {
			digitsEditor.setText("");
		}
	}

	/**
	 * Neutral button of the ten-digit dialog: opens the dialer help instead of dialing.
	 */
	private class HowToDialHelpListener implements
			DialogInterface.OnClickListener {
		public HowToDialHelpListener(DialerFragment parent) {
		}

		public void onClick(DialogInterface dialog, int which) {
			openHelpMenu();
		}
	}

	/**
	 * sipService stays null until binding completes and again after a disconnect; dialNumber
	 * returns without action while it is null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			sipService = SipServiceInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			sipService = null;
		}
	};

	/**
	 * Consumes Enter and any editor action that arrives without a key event, so the field never
	 * runs its default IME action. No call is placed from here.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER )) || 
					event == null) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Listener for accounts views
	 */
	AccountChooserButton.OnAccountChangeListener accountChangeListener = new AccountChooserButton.OnAccountChangeListener() {
		@Override
		public void onChangingAccount() {
		}

		@Override
		public void onAccountChanged(AccountChooserButton accountButton) {
			// External accounts hide the rewrite toggle; for other accounts the preview is
			// recomputed for the new account's rules.
			if(accountButton != null) {
				rewriteMenuItem.setVisible(!accountButton.isSipExternal());
				updateRewriteInfo();
			} else {
				//in case editor has not yet been created
				if(rewriteMenuItem != null) {
					rewriteMenuItem.setVisible(true);
				}
				// With no account button there are no rules to preview, so the preview is cleared.
				rewriteTextInfo.setText("");
			}
		}
	};

	// Apply Rewrite rules on number to be called
	private String applyRewriteRules(String normalizedNumber) {
		SipProfile acc = accountChooser.getSelectedAccount();
		if (acc != null) {
			normalizedNumber = RewriteRules.rewriteNumber(getActivity(), acc.id, normalizedNumber);

			if (TextUtils.isEmpty(normalizedNumber)) {
				normalizedNumber = "";
			} else {
				DialedNumber d = acc.toDialedNumber(normalizedNumber);
				if (!TextUtils.isEmpty(d.name)) {
					normalizedNumber = d.toString();
				} else {
					normalizedNumber = d.getNumber();
				}
			}
		}
		return normalizedNumber;
	}

	
	/**
	 * Sends a synthetic key-down to the editor so the DialerKeyListener set in onCreateView
	 * decides what character, if any, is inserted at the cursor.
	 */
	private void sendKeyEvent(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		digitsEditor.onKeyDown(keyCode, event);
	}

	/**
	 * A missing button is only logged. Each call attaches either a click or a long-click listener,
	 * so a button bound twice with different flags ends up with both.
	 */
	private void bindButton(View parent, int viewId, boolean longClickable) {
		ImageButton b = (ImageButton) parent.findViewById(viewId);
		if (b == null) {
			AppLog.warn("DialerFragment", "Not found button " + viewId);
		} else {
			if (longClickable) {
				b.setOnLongClickListener(this);
			} else {
				b.setOnClickListener(this);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean digitsAreEmpty = (digitsEditor.length() == 0);

		// Empty fields = no borders
		UtilityWrapper.getInstance().setBackgroundDrawable(digitsEditor, (digitsAreEmpty ? normalBackground : activeBackground));
		callBar.setEnabled(!digitsAreEmpty);
		// Relies on textMode being non-null, which onCreate guarantees before the view and its
		// text watcher exist.
		if (digitsAreEmpty && textMode) {
			digitsEditor.setCursorVisible(false);
		}
		try {
			String number = digitsEditor.getText().toString();
			if (number.startsWith("011")) {
				number = number.replaceFirst("011", "");
			}
			if (number.startsWith("+")) {
				number = number.replace("+", "");
			}
			String foundCode = countryDetector.resolveCountryCode(
					getActivity(), countryCodes, areaCodes,  number);
			//foundCode is empty if the country was not detected;
			//a number starting with 7 and longer than 10 digits
			//is then taken as Russian
			if (foundCode.equals("")) {
				try {
					// Fallback when no table matched: leading zeros are stripped, and an 11+ digit
					// result starting with 7 is tagged "ru". For example "0079161234567" becomes
					// "79161234567", which has 11 digits, so it is tagged "ru".
					String correctedNumber = number.replaceAll("^0+", "");
					if (correctedNumber.startsWith("7")){
						if (correctedNumber.length() > 10) {
							foundCode = "ru";
						}
					}
				} catch (Exception e) { 
				}
			}
			AppLog.debug("DialerFragment", "flag: "+foundCode);
			if (foundCode == ""){
				countryFound = false;
				flagView.setImageResource(R.drawable.flag);
				countryNameView.setText(getText(R.string.howtodialtxt));
				countryNameView.setTextColor(Color.YELLOW);
			} else {
				countryFound = true;
				// The flag drawable is found by name: code "ru" resolves to flag_ru48 in the app
				// package.
				flagView.setImageResource(getResources().getIdentifier("flag_"+foundCode.toLowerCase()+"48", "drawable", "com.taldeno"));
				
				// A "0" result is treated as no matching country row. In that case the name view
				// keeps whatever text it already shows.
				String countryNameFound = contentLookup.queryFirstColumn("country", 
	            		new String[]{ "name" },	"ISOCode=?",
	            		new String[]{ foundCode });
				if (!countryNameFound.equals("0")) {
					countryNameView.setText(countryNameFound);
					countryNameView.setTextColor(Color.WHITE);
				}
			}
		} 
		catch (Exception e) {
			AppLog.error("DialerFragment","can't figure out country");
			countryFound = false;
			flagView.setImageResource(R.drawable.flag);
			countryNameView.setText(getText(R.string.howtodialtxt));
			countryNameView.setTextColor(Color.YELLOW);

		}

		updateAutoCompleteFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Passing true stores textMode=false, which hides the dialpad and leaves the list to take the
	 * space.
	 */
	public final void switchToTextMode() {
		AppLog.debug("DialerFragment", "Switch to mode true");
		setTextMode(true, false);
	}

	/**
	 * Does nothing unless forced or unless the stored value would change; the check compares
	 * against the inverse that is stored. Before onCreateView the value is only recorded, and the
	 * views pick it up later through the forced call there.
	 */
	private void setTextMode(boolean textMode, boolean forceLayout) {
		if (forceLayout || this.textMode == null
				|| this.textMode != !textMode) {
			this.textMode = !textMode;
			if (digitsEditor != null) {
				digitsEditor.setKeypadMode(this.textMode, true);
				dialPad.setVisibility(this.textMode ? View.VISIBLE : View.GONE);
				autoCompleteList.setVisibility(isAutoCompleteVisible() ? View.VISIBLE : View.GONE);
				getSherlockActivity().supportInvalidateOptionsMenu();
			}

		}
	}

	/**
	 * Needs rewriteMenuItem and rewriteTextInfo, so it can only run after onCreateView has found
	 * them. The choice is saved so the next view creation restores it.
	 */
	final void setRewriteEnabled(boolean enabled) {
		rewriteMenuItem.setChecked(enabled);

		rewriteTextInfo.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if(enabled) {
			updateRewriteInfo();
		}

		accountSettings.putBoolean("rewrite_rules_dialer", enabled);
	}

	/**
	 * Feeds the current digits to the in-screen list when it is visible, and to the side-pane
	 * search fragment when dual panes are in use and that fragment exists.
	 */
	private void updateAutoCompleteFilter() {
		if(isAutoCompleteVisible()) {
			String number = digitsEditor.getText().toString();
			autoCompleteAdapter.setSelectedText(number);
		}
		if (useDualPanes && autoCompleteFragment != null) {
			autoCompleteFragment.setFilterText(digitsEditor.getText().toString());
		}
	}

	/**
	 * With the dialpad hidden the list is always visible; with the dialpad shown, the layout
	 * decides whether there is room.
	 */
	private boolean isAutoCompleteVisible() {
		if (!textMode) {
			return true;
		} else {
			return dialerLayout.canShowList();
		}
	}

	/**
	 * Returns silently when the service is unbound, when no account is selected, or when the
	 * number is empty after stripping and rewriting. Only numbers longer than seven characters
	 * reach the service.
	 */
	final void dialNumber() {
		if (sipService == null) {
			return;
		}

		Long accountId = -1L;
		SipProfile acc = accountChooser.getSelectedAccount();
		if (acc != null) {
			accountId = acc.id;
		} else {
			return;
		}


		String number = digitsEditor.getText().toString();
		// Separators are stripped only while the editor is in keypad mode.
		if (textMode) {
			number = PhoneNumberUtils.stripSeparators(number);
		}

		if (rewriteMenuItem != null && rewriteMenuItem.isChecked()) {
			number = applyRewriteRules(number);
		}
		
		if(TextUtils.isEmpty(number)) {
			return;
		}
		
		if (accountId >= 0) {
			AppLog.debug("DialerFragment", "sip acct");
			try {
				AppLog.debug("DialerFragment", "svc makecall");
		
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String u = prefs.getString("username", "");
			
				String accreg = prefs.getString("accregistered", "");
				// "noreg" is written by onResume when the stored username is missing or differs
				// from the stored device id; no call is attempted in that state.
				if (accreg.equals("noreg")){
					Toast.makeText(getActivity(), R.string.acct_regerror,Toast.LENGTH_LONG).show();
				} else {
					//numbers shorter than 8 digits are not dialed
					if (number.length() > 7) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("lastdialed", number);
						editor.commit();
						// The service receives number_username, plus _voiceopt when the feature
						// flag is on, with 1.1 as the default option. For example
						// "4915112345678_u1_1.1". The number is saved as lastdialed before the
						// call and the field is cleared after it.
						String callee = number+"_"+u;
						if (FeatureFlags.isEnabled()){
							Float voiceOpt = prefs.getFloat("voiceopt", 1.1f);
							callee += "_"+voiceOpt;
						}
						sipService.makeCall(callee, accountId.intValue(), null);
						digitsEditor.getText().clear();
					} else {
						Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG).show();
					}
				}
				AppLog.debug("DialerFragment", "svc makecall done");
			} catch (RemoteException e) {
				AppLog.error("DialerFragment","Service can't be called to make the call");
			}
		}
	}

	/**
	 * Shows what the rewrite rules would turn the current input into, using the same stripping as
	 * dialNumber; the preview is cleared when rewriting is off.
	 */
	final void updateRewriteInfo() {
		String number = digitsEditor.getText().toString();
		if (rewriteMenuItem != null && rewriteMenuItem.isChecked()) {
			if (textMode) {
				number = PhoneNumberUtils.stripSeparators(number);
			}
			rewriteTextInfo.setText(applyRewriteRules(number));
		} else {
			rewriteTextInfo.setText("");
		}
	}

	@Override
	public final void onAutoCompleteListVisibilityChanged() {
		updateAutoCompleteFilter();
	}

	/**
	 * If the view does not exist yet, the value is kept in pendingText for onCreateView. Otherwise
	 * it is set and the cursor moves to the end of the text.
	 */
	public final void setTextFieldValue(CharSequence value) {
		if (digitsEditor == null) {
			// the view is not created yet, the text is applied in onCreateView
			pendingText = value.toString();
		} else {
			digitsEditor.setText(value);
			Editable text = digitsEditor.getText();
			Selection.setSelection(text, text.length());
		}
	}

	@Override
	public void buyCredit() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		String accreg = prefs.getString("accregistered", "");
		String u = prefs.getString("username", "");
		
		//not connected ?
		if(u.equals("")) {
			AppLog.debug("DialerFragment","empty u");
			Toast.makeText(getActivity(), R.string.please_reinstall,Toast.LENGTH_LONG).show();
		}
		else if(accreg.equals("noreg")) {
			AppLog.debug("DialerFragment","noreg");
			Toast.makeText(getActivity(), R.string.please_reinstall,Toast.LENGTH_LONG).show();
		}else if(accreg.equals("reg")) { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.shop.example/order.rhtml?u=" + u));
			startActivity(intent);
		} else{
			AppLog.debug("DialerFragment","not sure reg");
			Toast.makeText(getActivity(), R.string.nonet,Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	public void dialLast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String lastdialed = prefs.getString("lastdialed", "");
		if (lastdialed.length() > 7) {
			digitsEditor.setText(lastdialed);
		} 
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		case (199):
             if (resultCode == Activity.RESULT_OK) {

            		Uri contactData = data.getData();
            		Cursor c =  getActivity().getContentResolver().query(contactData, null,null, null, null);
            		if (c != null && c.moveToFirst()) {
                 	String id =  c.getString(c.getColumnIndexOrThrow(CommonDataKinds.Phone._ID));
                 	String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                 	AppLog.debug("DialerFragment",id);
                 	
                 	//get all phone numbers for that contact
                 	contactCount = 0;
                 	contactName = name;
                 	Cursor phones = getActivity().getContentResolver().query(
                 			ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                 			null, 
                 			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ", 
                 			new String[] { id }, 
                 			null);
                 	
                 	//populate a list of numbers for the context menu
                 	if (phones != null){
 		                while (phones.moveToNext()) {
 		                	String number = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
 		                	AppLog.debug("DialerFragment","found: "+number);
 		                	switch (phones.getInt(phones.getColumnIndex(CommonDataKinds.Phone.TYPE))) {
 						    case CommonDataKinds.Phone.TYPE_MOBILE:
 						    	contactNumbers[contactCount] = number;
 						    	contactLabels[contactCount] = getResources().getString(R.string.gsm);
 				                break;
 						    case CommonDataKinds.Phone.TYPE_HOME:
 						    	contactNumbers[contactCount] = number;
 						    	contactLabels[contactCount] = getResources().getString(R.string.t_home);
 				                break;
 						    case CommonDataKinds.Phone.TYPE_WORK:
 						    	contactNumbers[contactCount] = number;
 						    	contactLabels[contactCount] = getResources().getString(R.string.t_work);
 				                break;
 						    default:
 						    	contactNumbers[contactCount] = number;
 						    	contactLabels[contactCount] = getResources().getString(R.string.t_other);
 					            break;
 		                	}
 		                	contactCount++;
 		                }
 		                phones.close();
                 	}
                 	if (contactCount == 0){
                 		AppLog.debug("DialerFragment","no number");
                 	} else if (contactCount == 1) {
                 		AppLog.debug("DialerFragment","only 1 number");
                 		String number = PhoneNumberHelper.normalizeNumber(contactNumbers[0]);
                 		if (number != null) {
                 			AppLog.debug("DialerFragment","picked "+number);
                 			digitsEditor.setText(number);
                 		} else {
                 			AppLog.debug("DialerFragment","no predialing, no picked");
                 			digitsEditor.setText("");
                 		}
                 	} else {
                 		AppLog.debug("DialerFragment","more than 1 number");
                 		// The menu items are built by onCreateContextMenu, and the choice comes
                 		// back through onContextItemSelected.
                 		registerForContextMenu(switchTextButton);
                 		switchTextButton.showContextMenu();
                 	}
            		}
            		// The contact cursor is closed even when it had no first row.
            		if (c != null) c.close();
              	}
              	break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Intent sipService = new Intent("com.taldeno.service.SipService");
		sipService.setPackage(activity.getPackageName());
		getActivity().bindService(sipService, serviceConnection, Context.BIND_AUTO_CREATE);

		// Let's initialize settings if they have never been initialized before
		if(accountSettings == null) {
			accountSettings = new AccountSettings(getActivity());
		}
		if (hapticHelper == null) {
			hapticHelper = new HapticHelper(getActivity(), false);
		}
		hapticHelper.start();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String lastdialed = prefs.getString("lastdialed", "");
		String currentNumber = digitsEditor.getText().toString();
		if (viewId == R.id.deleteButton) {
			// a redialed number is cleared at once
			if ((currentNumber.length() > 7) && 
					(currentNumber.equals(lastdialed))) {
		   			digitsEditor.setText("");
		   	} else {
				sendKeyEvent(KeyEvent.KEYCODE_DEL);
   			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AppLog.debug("DialerFragment","onContextItemSelected()");
		for (int i = 0; i < contactCount; i++) {
	      if ( item.getOrder() == 7000 + i ) {
       	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
       	  String isoCountryCode = prefs.getString("isoctry", "");
       	  String number = contactNumbers[item.getOrder() -7000];
       	  String normalizedNumber = PhoneNumberHelper.normalizeNumber(number);
       	  if (normalizedNumber != null && !number.startsWith("+") && 
              ((isoCountryCode.equals("CA")) || (isoCountryCode.equals("US"))) && 
              (normalizedNumber.length() == 10) ) {
       	  	//add '1' to the dialed number if the picked number is not already preceded by '011' or '1'
       	  	if (!normalizedNumber.startsWith("1")&& !normalizedNumber.startsWith("011")){
       	  		try {
       	  			// The lookup helper is recreated here, replacing the shared instance.
       	  			contentLookup = new ContentLookup(getActivity());
       	  			String isKnownAreaCode = contentLookup.queryFirstColumn( "countryareacode", 
       	  			    new String[]{ "areaCode" },	"areaCode=?",
       	  			    new String[]{ normalizedNumber.substring(1,3) });    
       	  			if  (isKnownAreaCode.equals("0")){
       	  				normalizedNumber = "1" + normalizedNumber;
       	  			} else {
       	  				AppLog.debug("DialerFragment","adding 1 to the number would not help");
       	  			}
       	  		} catch (Exception e) {
       	  			AppLog.error("DialerFragment","exception while validating the number");
       	  		}
       	  	} else {
       	  		AppLog.debug("DialerFragment","1 was not added to the number");
       	  	}
       	  }
	      if (normalizedNumber != null) {
              AppLog.debug("DialerFragment","picked "+normalizedNumber);
              digitsEditor.setText(normalizedNumber);
	      } else {
	          AppLog.debug("DialerFragment","no predialing, no picked");
	          digitsEditor.setText("");
	      }
	      break;
		  }
		}
	return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useDualPanes = getResources().getBoolean(R.bool.use_dual_panes);
		autoCompleteAdapter = new ContactsSearchAdapter(getActivity());
		autoCompleteClickListener = new SearchResultClickListener(this, autoCompleteAdapter);

		if(textMode == null) {
			textMode = !accountSettings.getBoolean("start_with_text_dialer");
		}
		
		AppLog.debug("DialerFragment", "loadCountriesAndAreacodes");
		contentLookup = new ContentLookup(getActivity());

		try { 

			//Query countries
			Uri uri = Uri.parse(countryUri);
			String[] projection = { "uid", "ISOCode" };
			Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, "uid");
			if (cursor == null) {
				cursor = getActivity().getContentResolver().query(uri, projection, null, null, "uid");
			}
			countryCodes = contentLookup.cursorToTable( cursor, projection );
			
			//Query area codes
			uri = Uri.parse(countryAreaCodeUri);
			projection = new String[] { "country_uid", "completeAreaCode" };
			String sortOrder = "completeAreaCode Desc";
			cursor = getActivity().getContentResolver().query(uri,	projection, null, null,	sortOrder);
			if (cursor == null) {
				cursor = getActivity().getContentResolver().query(uri, projection, null, null, sortOrder);
			}
			areaCodes = contentLookup.cursorToTable(cursor,	projection);
		} catch (Exception e) {
			AppLog.error("DialerFragment", "exception while loading countries");
		}
		
		setHasOptionsMenu(true);
	} 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);

	   AppLog.debug("DialerFragment","onCreateContextMenu()");
	   menu.setHeaderTitle(contactName);
	   for (int i = 0; i < contactCount; i++) {
	       menu.add(0, v.getId(), 7000+i, contactLabels[i] + ": " + contactNumbers[i]); 
	   }
	}

	// Fragment lifecycle
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialer_digit, container, false);
		Resources r = getResources();
		activeBackground = r.getDrawable(R.drawable.btn_dial_textfield_active);
		normalBackground = r.getDrawable(R.drawable.btn_dial_textfield_normal);
		
		LinearLayout weirdLayout = (LinearLayout)view.findViewById(R.id.weirdl);
		// INVISIBLE, not GONE, keeps the layout's space when the feature is off.
		if(FeatureFlags.isEnabled()) {
			weirdLayout.setVisibility(View.VISIBLE);
		} else {
			weirdLayout.setVisibility(View.INVISIBLE);
		}
		digitsEditor = (DigitsEditText) view.findViewById(R.id.digitsText);
		dialPad = (Dialpad) view.findViewById(R.id.dialPad);
		callBar = (DialerCallBar) view.findViewById(R.id.dialerCallBar);
		autoCompleteList = (ListView) view.findViewById(R.id.autoCompleteList);
		rewriteTextInfo = (TextView) view.findViewById(R.id.rewriteTextInfo);
		walletButton = (Button) view.findViewById(R.id.wallet);
		switchTextButton = (ImageButton) view.findViewById(R.id.switchTextView);
		weirdButton = (ImageButton) view.findViewById(R.id.weird_btn);
		countryNameView = (TextView) view.findViewById(R.id.countryy);
		flagView = (ImageView) view.findViewById(R.id.img_flag);
		favView = (ImageView) view.findViewById(R.id.img_fav);
		accountChooser = (AccountChooserButton) view.findViewById(R.id.accountChooserButton);

		// The rewrite toggle lives in the account chooser's own menu, not in the options menu.
		rewriteMenuItem = accountChooser.addExtraMenuItem(R.string.apply_rewrite);
		rewriteMenuItem.setCheckable(true);
		rewriteMenuItem.setOnMenuItemClickListener(new ToggleMenuItemListener(this));
		setRewriteEnabled(accountSettings.getBoolean("rewrite_rules_dialer").booleanValue());

		dialerLayout = (DialerLayout) view.findViewById(R.id.top_digit_dialer);
		if (savedInstanceState != null) {
			textMode = savedInstanceState.getBoolean("text_mode", textMode.booleanValue());
		}

		digitsEditor.setOnEditorActionListener(editorListener);
		dialerLayout.setForceNoList(useDualPanes);
		dialerLayout.setAutoCompleteListVisibiltyChangedListener(this);
		accountChooser.setShowExternals(true);
		accountChooser.setOnAccountChangeListener(accountChangeListener);
		dialPad.setOnDialKeyListener(this);
		autoCompleteList.setAdapter(autoCompleteAdapter);
		autoCompleteList.setOnItemClickListener(autoCompleteClickListener);
		autoCompleteList.setFastScrollEnabled(true);
		callBar.setOnDialActionListener(this);
		callBar.setVideoEnabled(accountSettings.getBoolean("use_video"));

		for (int buttonId : deleteButtonIds) {
			bindButton(view, buttonId, false);
		}
		for (int buttonId : dialpadButtonIds) {
			bindButton(view, buttonId, true);
		}

		digitsEditor.setKeyListener(DialerKeyListener.getInstance());
		digitsEditor.addTextChangedListener(this);
		digitsEditor.setCursorVisible(false);
		digitsEditor.setLongClickable(false);
		digitsEditor.setClickable(false);
		digitsEditor.setFocusable(false);
		afterTextChanged(digitsEditor.getText());
		// The stored value is inverted on purpose: setTextMode stores the inverse of its argument,
		// so textMode stays as it was, and forcing applies the views even though nothing changed.
		setTextMode(!textMode.booleanValue(), true);

		if (pendingText != null) {
			digitsEditor.setText(pendingText);
			pendingText = null;
		}

		// Each listener is set in its own try block, so a failure with one button does not stop
		// the others from being wired.
		try {
			switchTextButton.setOnClickListener(new SwitchTextClickListener(this));
		} catch (Exception e) {
		}
		try {
			weirdButton.setOnClickListener(new OpenMyAccountListener(this));
		} catch (Exception e) {
		}
		try {
			flagView.setOnClickListener(new OpenCountryCodeListener(this));
		} catch (Exception e) {
		}
		try {
			favView.setOnClickListener(new OpenFavoritesListener(this));
		} catch (Exception e) {
		}

		// Theming
		ThemeManager ttm = ThemeManager.getInstance(getActivity());
		if(ttm != null) {
			dialPad.applyTheme(ttm);
			View v = view.findViewById(R.id.deleteButton);
			if (v != null) {
				ttm.applyBackground(v, "btn_dial_delete");	
				ttm.applyLayoutMargin(v, "btn_dial_delete_margin");
				ttm.applyImage((ImageView) v, "ic_dial_action_delete");
			}

			v = view.findViewById(R.id.dialButton);
			if(v != null) {
				ttm.applyBackground(v, "btn_dial_action");
				ttm.applyLayoutMargin(v, "btn_dial_action_margin");
				ttm.applyImage((ImageView) v , "ic_dial_action_call");
			}

			v = view.findViewById(R.id.wallet);
			if (v!= null) {
				ttm.applyBackground(v, "btn_add_action");
				ttm.applyLayoutMargin(v, "btn_dial_add_margin");
			}
			
			v = view.findViewById(R.id.dialPad);
			if(v != null) {
				ttm.applyBackground(v, "dialpad_background");
			}

			v = view.findViewById(R.id.dialerCallBar);
			if(v != null) {
				ttm.applyBackground(v, "dialer_callbar_background");
			}

			v = view.findViewById(R.id.topField);
			if(v != null) {
				ttm.applyBackground(v, "btn_dial_textfield");
			}

			
			// Themed field backgrounds are used only if the theme provides both; afterTextChanged
			// then runs again so the current one is applied immediately.
			Drawable activ = ttm.getDrawableResource("btn_dial_textfield_activated");
			Drawable norm = ttm.getDrawableResource("btn_dial_textfield_normal");
			if (activ != null && norm != null) {
				activeBackground = activ;
				normalBackground = norm;
				afterTextChanged(digitsEditor.getText());
			}

			v = view.findViewById(R.id.digitsText);
			if(v != null) {
				TextView digitsView = (TextView) v;
				// text color from the theme package, if it defines one
				Integer textColor;
				// The digits color comes from the theme package's textColorPrimary color when it
				// defines one; otherwise the layout's color stays.
				if (ttm.resources != null && ttm.packageInfo != null) {
					int identifier = ttm.resources.getIdentifier("textColorPrimary", "color", ttm.packageInfo.packageName);
					if (identifier > 0) {
						textColor = ttm.resources.getColor(identifier);
					} else {
						textColor = null;
					}
				} else {
					AppLog.debug("Theme", "No results yet !! ");
					textColor = null;
				}
				if (textColor != null) {
					digitsView.setTextColor(textColor.intValue());
				}
			}
		}
		if (callBar != null) {
			if (ThemeManager.needsBackgroundFix()) {
				ThemeManager.fixBackground(callBar.getBackground());
			}
		}

		view.setOnKeyListener(this);
		updateAutoCompleteFilter();
		return view;
	}
	
	@Override
	public void onDetach() {
		try {
			getActivity().unbindService(serviceConnection);
		} catch (Exception e) {
			AppLog.exception("DialerFragment", "Unable to un bind", e);
		}
		hapticHelper.stop();
		super.onDetach();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		final KeyEvent dialEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		return digitsEditor.onKeyDown(keyCode, dialEvent);
	}

	@Override
	public boolean onLongClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.button0) {
			if (hapticHelper.vibrationEnabled && hapticHelper.vibrateMode != 0) {
				hapticHelper.vibrator.vibrate(50L);
			}

			sendKeyEvent(KeyEvent.KEYCODE_PLUS);
			return true;
		} else if (viewId == R.id.deleteButton) {
			Editable digits = digitsEditor.getText() ;
			digits.clear();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (callBar != null) {
			callBar.setVideoEnabled(accountSettings.getBoolean("use_video"));
		}
		if (pendingPrefix != null) {
			int digitCount = digitsEditor.getText().length();
			if (digitCount < 5) {
				digitsEditor.setText("");
				predialText = pendingPrefix;
				pendingPrefix = null;
			} else if (digitCount > 4) {
				String currentNumber = digitsEditor.getText().toString();
				digitsEditor.setText("");
				if (skipFirstDigit) {
					//chop off the first digit
					skipFirstDigit = false;
					currentNumber = currentNumber.substring(1);
					predialText = currentNumber;
					//put the prefix in front unless the number already starts with it
					if (!predialText.startsWith(pendingPrefix))  {
						predialText = pendingPrefix + predialText;
					}
				} else {
					predialText = currentNumber;
					predialText = pendingPrefix + predialText;
				}
				pendingPrefix = null;
			}
		}
		if (predialText != null) {
			AppLog.debug("DialerFragment","predialing "+predialText);
			// Appended rather than set, so it lands after whatever the field still holds.
			digitsEditor.append(predialText);
			predialText = null;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String u = prefs.getString("username", "");
		String deviceid = prefs.getString("deviceid", "");
		if (u.equals("") || !u.equals(deviceid)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("accregistered", "noreg");
			editor.commit();
			Toast.makeText(getActivity(), R.string.acct_regerror, Toast.LENGTH_LONG).show();
			
		} else {
			new BalanceFetchTask(this).execute(new String[] { u });
		}

	}
  
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView to restore the dialpad state after recreation.
		outState.putBoolean("text_mode", textMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		afterTextChanged(digitsEditor.getText());
		String input = digitsEditor.getText().toString();
		accountChooser.setChangeable(TextUtils.isEmpty(input));
		
		updateRewriteInfo();
	}

	@Override
	public void onTrigger(int keyCode, int dialTone) {
		hapticHelper.playTone(dialTone);
		sendKeyEvent(keyCode);
	}

	@Override
	public void openHelpMenu() {
		// Open the help menu for the dialer.
		HelpMenuDialog helpMenu = HelpMenuDialog.newInstance();
		helpMenu.show(getFragmentManager(), "dialog");
	}
	
	
	@Override
	public void placeCall() {
	   String currentNumber = digitsEditor.getText().toString();
	   if ((currentNumber.length() != 0)) {
       //keep only the digits of the entered number
       String rawNumber = "";
       for (int i = 0; i < currentNumber.length() ; i++ ) {
           if ((currentNumber.charAt(i) == '0') || (currentNumber.charAt(i) == '1') || (currentNumber.charAt(i) == '2')  || (currentNumber.charAt(i) == '3')  || (currentNumber.charAt(i) == '4')  || (currentNumber.charAt(i) == '5')  || (currentNumber.charAt(i) == '6')  || (currentNumber.charAt(i) == '7')  || (currentNumber.charAt(i) == '8')  || (currentNumber.charAt(i) == '9') ) {
               rawNumber = rawNumber + currentNumber.charAt(i);
           }
       }
       //numbers shorter than 8 digits are not dialed
       if (rawNumber.length() > 7) {
    	   // A leading international "011" is removed once, so "01144201234567" is handled as
    	   // "44201234567".
    	   if (rawNumber.startsWith("011")) {
    		   rawNumber = rawNumber.replaceFirst("011", "");
    	   }
           AppLog.debug("DialerFragment","calling "+rawNumber);
           
           AppLog.debug("DialerFragment",countryFound.toString());
        		
           if (!countryFound) {
               AppLog.debug("DialerFragment","malformed");
               try {
               String foundNumber = PhoneNumberCorrector.correctDialedNumber(this.getActivity(),
               		rawNumber, areaCodes);
               // If the corrector gives a different number, the user confirms it in a dialog that
               // shows the detected country name when one is found. If it gives back the same
               // 10-digit number, the user picks with or without a leading 1. Any other unchanged
               // number is dialed at once.
               if (foundNumber != null) {
                   if (!foundNumber.equals(rawNumber)) {
                       String prettyNumber = PhoneNumberUtils.formatNumber(foundNumber);
                       String countryCode = countryDetector.resolveCountryCode(
              					getActivity(), countryCodes, areaCodes, foundNumber);
              		  String countryName = contentLookup.queryFirstColumn("country", 
           					new String[]{ "name" }, "ISOCode=?", new String[]{ countryCode }); 
              		  
             		  if (!countryName.equals("0")) { 
                   	  	prettyNumber = countryName+"\n\n"+prettyNumber;
                 	  }
                       AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
                	   dialogBuilder.setMessage(prettyNumber);
                	   dialogBuilder.setIcon(0);
                	   dialogBuilder.setTitle(this.getResources().getString(R.string.call_state_calling));
                		 dialogBuilder.setCancelable(true);
                		 dialogBuilder.setPositiveButton(R.string.yes, new DialerFragment.SetNumberListener(
                				 DialerFragment.this, foundNumber));
                		 dialogBuilder.setNegativeButton(R.string.cancel,new DialerFragment.HowToDialClickListener(
                				 this));
                		 dialogBuilder.show();
                	} else {
                		if (foundNumber.length() == 10) {
                			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
                			dialogBuilder.setMessage(PhoneNumberUtils.formatNumber("1"+foundNumber));
                			dialogBuilder.setIcon(0);
                			dialogBuilder.setTitle(this.getResources().getString(R.string.call_state_calling));
                			dialogBuilder.setCancelable(true);
                			dialogBuilder.setPositiveButton(R.string.yes, new DialerFragment.DialPrefixListener(
                					DialerFragment.this, foundNumber));
                			dialogBuilder.setNegativeButton(R.string.callLog_delDialog_no,new DialerFragment.DialNumberListener(
                					DialerFragment.this, foundNumber));
                			dialogBuilder.setNeutralButton(R.string.cancel,new DialerFragment.HowToDialHelpListener(
                					DialerFragment.this));
                			dialogBuilder.show();
                      } else {
                    	  	digitsEditor.setText(foundNumber);
                    	  	dialNumber();
                      } 
          		  }
          	  } else {
          		  	Toast.makeText(this.getActivity(), R.string.howtodialtxt,
                        Toast.LENGTH_LONG).show();
          	  }
           } catch (Exception localException) {
        	   return;
           }} else {
               // With a known country, extra zeros are removed only when the matched prefix is one
               // that the corrector reports as using zero only nationally. The result is then
               // dialed if it is not empty.
               contentLookup = new ContentLookup(getActivity());
               try {
            	   String rawShortNumber = ContentLookup.matchPrefixCode(areaCodes, rawNumber);
            	   if (PhoneNumberCorrector.isZeroNationalOnly(getActivity(), rawShortNumber)) {
            		   rawNumber = PhoneNumberCorrector.removeExtraZeros(rawNumber, rawShortNumber);
            	   }
            	   if (!rawNumber.equals("")) {
             			digitsEditor.setText(rawNumber);
           				dialNumber();
            	   }
               } catch (Exception localException) {
            	   return;
               }
           		}
       		} else {
       			Toast.makeText(this.getActivity(), R.string.howtodialtxt,Toast.LENGTH_LONG).show();
       		}
       	} else {
       		//check the last dialed number and populate the EditText
       		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
       		String lastdialed = prefs.getString("lastdialed", "");
       		if (lastdialed.length() > 7) {
       			digitsEditor.setText(lastdialed);
       		} else {
       			Toast.makeText(this.getActivity(), R.string.howtodialtxt,Toast.LENGTH_LONG).show();
       		}
       	}
	}

	@Override
	public void placeVideoCall() {
		Bundle b = new Bundle();
		b.putBoolean("opt_call_video", true);
	}

	@Override
	public void onChanged(boolean selected) {
		if (selected && getResources().getBoolean(R.bool.use_dual_panes)) {
			autoCompleteFragment = new ContactsSearchFragment();
			if(digitsEditor != null) {
				Bundle args = new Bundle();
				args.putCharSequence("constraint", digitsEditor.getText().toString());
				autoCompleteFragment.setArguments(args);
			}
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details, autoCompleteFragment, "autocomplete_dial_side_frag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commitAllowingStateLoss();
		}

	}
}
