/*
 * Builds the other-apps dialog. createView inflates the other_apps layout, turns contact text into
 * links and gives each promoted app's button and image their own click listeners. onCreateDialog
 * puts that view into an AlertDialog with a cancel button. The listeners call back into
 * isNetworkAvailable, getActivity, startActivity and dismiss on this fragment. The Ycb views are
 * made visible and wired only inside the isBusiness check.
 */
package com.taldeno.ui.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.taldeno.R;
import com.taldeno.utils.AppLog;

public final class OtherAppsDialog extends SherlockDialogFragment {

	private static String				logTag				= "OtherApps";
	
	/** Returns true when connected or when the state cannot be read. */
	final boolean isNetworkAvailable() {
        // A null active network and a present but disconnected one both count as offline and are
        // logged. Example: if getActivity() returns null after detach, the call below throws
        // NullPointerException and the catch returns true.
        try {
        	ConnectivityManager connectivityManager
                  = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        	
        	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        	
        	if(activeNetworkInfo != null)
        	{
        		if(activeNetworkInfo.isConnected())
        			return true;
        		else
        		{
        			AppLog.warning(logTag, "No internet connection");
        			return false;
        		}
        	}
        	else
        	{
        		AppLog.warning(logTag, "No internet connection");
        		return false;
        	}
        } catch (Exception e) {
        	return true;
        }
    }
	
	/**
	 * Unlike HelpMenuDialog.newInstance, no arguments are set, and this class never reads any.
	 */
	public static OtherAppsDialog newInstance() {
		OtherAppsDialog frag = new OtherAppsDialog();
		
		return frag;
	}
	
	private View createView(LayoutInflater inflater) {
		     
        View view = inflater.inflate(R.layout.other_apps, null, false);

        // A Resources.NotFoundException stops the remaining wiring, but the inflated view is still
        // returned, so later controls would have no listeners.
        try {
			
			boolean isBusiness = "TaldeNo".contains("usiness");
			
			final TextView txtView1 = (TextView) view.findViewById(R.id.txt_tribsimcontact);
			// Linkify turns email addresses, and in the http views web URLs, in the text set by
			// the layout into clickable links.
			Linkify.addLinks(txtView1, Linkify.EMAIL_ADDRESSES);
			final TextView txtView3 = (TextView) view.findViewById(R.id.txt_tribsimcontacthttp);
			Linkify.addLinks(txtView3, Linkify.WEB_URLS);
			
			final Button butSim = (Button) view.findViewById(R.id.but_sim);
    		final ImageView imageSim = (ImageView) view.findViewById(R.id.tribsim);
			
			// Button and image get separate listeners that share the same two views, so tapping
			// either hides both.
			butSim.setOnClickListener(new SimAppButtonListener(this, butSim, imageSim));
    		imageSim.setOnClickListener(new SimAppImageListener(this, butSim, imageSim));
    		
    		if(!isBusiness)
    		{
    			final Button butYcb = (Button) view.findViewById(R.id.but_ycb);
        		final ImageView imageYcb = (ImageView) view.findViewById(R.id.ycbpub);
        		
        		final TextView txtIntroYcb = (TextView) view.findViewById(R.id.txt_ycbintro);
        		final TextView txtDownYcb = (TextView) view.findViewById(R.id.txt_ycbdownl);
        		
    			final String downloadUrlYcb = "https://market.android.com/details?id=com.wicallbusiness&feature=search_result";
    			if(!downloadUrlYcb.equals(""))
    			{	
    				butYcb.setVisibility(View.VISIBLE);
    				imageYcb.setVisibility(View.VISIBLE);
    				txtIntroYcb.setVisibility(View.VISIBLE);
    				txtDownYcb.setVisibility(View.VISIBLE);
    				
    				// Here the download URL is passed to the listeners, while the Sim and
    				// companion listeners hold their own fixed address.
    				butYcb.setOnClickListener(new YcbButtonListener(this, butYcb, imageYcb, downloadUrlYcb));
    	    		imageYcb.setOnClickListener(new YcbImageListener(this, butYcb, imageYcb, downloadUrlYcb));
    			}
    		}
    		
    		final TextView txtView2 = (TextView) view.findViewById(R.id.txt_tribappcontact);
			Linkify.addLinks(txtView2, Linkify.EMAIL_ADDRESSES);
			final TextView txtView4 = (TextView) view.findViewById(R.id.txt_tribappcontacthttp);
			Linkify.addLinks(txtView4, Linkify.WEB_URLS);
			
    		final Button butTapp = (Button) view.findViewById(R.id.but_tribapp);
    		final ImageView imageTapp = (ImageView) view.findViewById(R.id.tribapp);
    		
			butTapp.setOnClickListener(new CompanionAppButtonListener(this, butTapp, imageTapp));
    		imageTapp.setOnClickListener(new CompanionAppImageListener(this, butTapp, imageTapp));
    		
		} catch (Resources.NotFoundException e1) {
		}
       
        return view;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_more)
		.setTitle(R.string.other_apps)
		.setNegativeButton(R.string.cancel, new OtherAppsCancelListener(this));
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// createView runs inside onCreateDialog, so every listener captures this fragment before
		// the dialog is shown.
		View v = createView(inflater);
        
        return builder.setView(v).create();
	}
}
