/*
 * Shows the help menu as an AlertDialog whose rows, built from HelpMenuItem entries through
 * HelpMenuAdapter, lead to screens, child dialogs, broadcasts or external intents, chosen by
 * action id in onItemClick. Three methods share the "kill_loading" argument. newInstance sets it
 * to false. onActivityResult sets it to true when closing after a child activity throws
 * IllegalStateException. onResume dismisses the menu once it is true. Most actions dismiss the
 * menu before starting their target. The legal, how-to-dial, preferences and disconnect actions
 * leave it open.
 */
package com.taldeno.ui.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldeno.R;
import com.taldeno.ui.CallHistory;
import com.taldeno.ui.Myaccount;
import com.taldeno.ui.SipHome;
import com.taldeno.ui.Tabfav;
import com.taldeno.ui.prefs.PrefsFast;
import com.taldeno.ui.rates.TabRates;
import com.taldeno.utils.AppLog;
import com.taldeno.utils.FeatureFlags;
import com.taldeno.utils.AccountSettings;
import com.taldeno.utils.settings.SettingsChangeNotifier;

import java.util.ArrayList;
import java.util.List;

public final class HelpMenuDialog extends SherlockDialogFragment implements AdapterView.OnItemClickListener {


	/**
	 * Created in onAttach and read only by the disconnect action.
	 */
	private AccountSettings helper;
	
	
	/**
	 * The flag starts false so onResume leaves a newly shown menu open; onActivityResult later
	 * writes into this same arguments Bundle.
	 */
	public static HelpMenuDialog newInstance() {
		HelpMenuDialog frag = new HelpMenuDialog();
		Bundle args = new Bundle();
		args.putBoolean("kill_loading", false);
		frag.setArguments(args);
		return frag;
	}

    /**
     * Request code 1 is the preferences screen started from onItemClick. When it returns, the
     * service is asked to restart, settings listeners are notified and the menu closes. If any of
     * these steps throws IllegalStateException, the flag is set instead, so onResume closes the
     * menu later.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			try {
				dismiss();
			} catch (IllegalStateException e) {
				this.getArguments().putBoolean("kill_loading", true);
			}
		}else if(requestCode == 1) {
			//If the prefs menu is exited, refresh the service too
			try {
				// The broadcast goes out before notifySettingsChanged and dismiss, so the restart
				// request is still sent if either of those then throws.
				getActivity().sendBroadcast(new Intent("com.taldeno.service.ACTION_SIP_REQUEST_RESTART"));
				SettingsChangeNotifier.getInstance(getActivity()).notifySettingsChanged();
				dismiss();
			} catch (IllegalStateException e) {
				this.getArguments().putBoolean("kill_loading", true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		
		// Built at attach time so the helper exists before any row click can reach the disconnect
		// case.
		helper = new AccountSettings(getActivity());
	}
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The plain app name is the fallback title. If reading the package info throws, the empty
		// catch keeps the title without a version. Example: versionCode 42 makes the title the app
		// name followed by " v.42".
		String title = getResources().getString(R.string.app_name);
		try {
			title = getResources().getString(R.string.app_name);
			PackageInfo pinfos = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
					PackageManager.GET_META_DATA);
			title += " v." + pinfos.versionCode;
		} catch (Exception e) {
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_help)
		.setTitle(title)
		.setNegativeButton(R.string.cancel, new HelpMenuCancelListener(this));
		
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.help,
				null, false);
		// Fill references

        final ListView listMenuOptions = (ListView) layout.findViewById(android.R.id.list);

		// Bind elements
		listMenuOptions.setOnItemClickListener(this);

		// Fill the list adapter
		List<HelpMenuItem> menuItems = new ArrayList<HelpMenuItem>();
		
		// Rows appear in the order they are added. The last argument is the action id that
		// onItemClick switches on, so a row's position and its action id are independent. The
		// regular-calls row (id 6) exists only when its feature flag is on, which shifts every
		// later row down by one position.
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_lock_power_off,
				R.string.menu_disconnect, 3));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_help,
				R.string.howtodial, 5));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, R.drawable.ic_tab_selected_rates,
				R.string.rates_tab_name_text, 4));
		if(FeatureFlags.isRegularCallsHelpEnabled())
		{
			menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_call,
					R.string.forregcalls, 6));
		}
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, R.drawable.ic_tab_selected_account,
				R.string.menu_my_account, 10));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_preferences,
				R.string.prefs, 2));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_add,
				R.string.order, 7));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_info_details,
				R.string.contact_support, 8));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_recent_history,
				R.string.calllog_tab_name_text, 11));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, R.drawable.ic_ab_favourites_holo_dark,
				R.string.favorites_tab_name_text, 12));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_more,
				R.string.other_apps, 9));
		menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_gallery,
				R.string.legal_information, 1));
		
		if (!TextUtils.isEmpty("")) 
		{
			menuItems.add(new HelpMenuItem(HelpMenuDialog.this, android.R.drawable.ic_menu_info_details,
					R.string.faq, 0));
		}
		HelpMenuAdapter menuListAdapter = new HelpMenuAdapter(HelpMenuDialog.this, getActivity(),
				menuItems);
		listMenuOptions.setAdapter(menuListAdapter);
		
		// Build information shown under the list
		String buildInfos = "Based on GPL application";
		TextView txtInfos = ((TextView) layout.findViewById(android.R.id.text1));

		txtInfos.setText(buildInfos);
		
		// Finally, all view have been updated, just show the thing !
        return builder.setView(layout)
                .create();
	}

		
	
	/**
	 * The item is read through the adapter, so only actionId decides the action. The username is
	 * read once because the order (7) and support (8) actions both use it. When it is not set, it
	 * is the empty string.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		HelpMenuItem item = (HelpMenuItem) parent.getAdapter().getItem(position);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String u = prefs.getString("username", "");
		
		switch (item.actionId) {
    		case 1:
    			// Legal info and how-to-dial open as child dialogs over the menu, which stays open
    			// beneath them.
    			LegalInfoDialog legalDlg = new LegalInfoDialog();
    			legalDlg.show(getFragmentManager(), "issues"); 			
    			break;
    		case 2:
    			// Started for result with request code 1, so onActivityResult can restart the
    			// service and close the menu when preferences exit.
    			Intent intent = new Intent(getActivity(), PrefsFast.class);
    			startActivityForResult(intent, 1);
    			break;
    		case 3:
    			AppLog.debug("Help", "CLOSE");
    			// The quit flag is saved before the unregister broadcast is sent and before the
    			// host activity finishes. The ComponentName extra names SipHome as the outgoing
    			// activity.
    			helper.putBoolean("has_been_quit", true);
    			
    			AppLog.debug("Help", "True disconnection...");
				Intent it = new Intent("com.taldeno.service.ACTION_OUTGOING_UNREGISTER");
				it.putExtra("outgoing_activity", new ComponentName(getActivity(), SipHome.class));
				getActivity().sendBroadcast(it);
				getActivity().finish();
				
    			break;
    		case 4:
    			dismiss();
    			Intent intentRates = new Intent(getActivity(), TabRates.class);
				startActivity(intentRates);
				break;
    		case 5:
    			HowToDialDialog htDial = new HowToDialDialog();
    			htDial.show(getFragmentManager(), "dial"); 			
    			break;
    		case 6:
    			dismiss();
    			Intent intentRegIssueC = new Intent(getActivity(), WeirdWC.class);
				startActivity(intentRegIssueC);
				break;
    		case 7:
    			dismiss();
    			
    			// With an empty username, a reinstall toast is shown. If accregistered is "noreg",
    			// the same toast is shown. If it is "reg", the order page opens with the username
    			// as the u query parameter. Any other value, including an unset preference, shows
    			// the no-network toast.
    			String accreg = prefs.getString("accregistered", "");
    			
    			if(u.equals(""))
    			{
    				AppLog.debug("Help", "empty u");
    				Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				if(accreg.equals("noreg"))
    				{
    					AppLog.debug("Help", "noreg");
    					Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG).show();
    				}
    				else if(accreg.equals("reg"))
    				{
    					String uri = "http://www.voip-provider.example/order.rhtml?u="+u;
    					Intent ordernow = new Intent(Intent.ACTION_VIEW);
    					ordernow.setData(Uri.parse(uri));
    					startActivity(ordernow);
    				}
    				else
    				{
    					AppLog.debug("Help", "not sure reg");
    					Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();
    				}
    			}
    			
				break;
    		case 8:
    			dismiss();
    			// Plain-text ACTION_SEND offered through a chooser. For username 12345 the subject
    			// is "Support (<app name>, account 12345)".
    			String[] recipient = {"support@voip-provider.example"};  
    			Intent emailIntent = new Intent(Intent.ACTION_SEND);  
    			emailIntent.setType("text/plain");  
    			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);  
    			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support"
    					+" ("+getResources().getString(R.string.app_name)+", account "+u+")");
    			startActivity(Intent.createChooser(emailIntent, "Email..."));
    			break;
    		case 9:
    			dismiss();
    			
    			OtherAppsDialog otherApp = OtherAppsDialog.newInstance();
    			
				otherApp.show(getFragmentManager(), "other");
				
				break;
    		case 10:
    			dismiss();
    			Intent myaccount = new Intent(getActivity(), Myaccount.class);
				startActivity(myaccount); 
				break;
			case 11:
				dismiss();
				Intent intentCallHistory = new Intent(getActivity(), CallHistory.class);
				startActivity(intentCallHistory);
				break;
			case 12:
				dismiss();
				Intent intentFavorites = new Intent(getActivity(), Tabfav.class);
				startActivity(intentFavorites);
				break;
			// Unknown action ids do nothing and leave the menu open.
			default:
				break;
    	}
    	
	}

	 /**
	  * Finishes a dismissal that onActivityResult could not perform. The flag is checked on every
	  * resume, and nothing here clears it.
	  */
	 @Override
	 public void onResume() {
		 super.onResume();
		 if(this.getArguments().getBoolean("kill_loading", false)) {
			 dismiss();
		 }
	 }

}
