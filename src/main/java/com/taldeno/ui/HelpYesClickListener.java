/*
 * Handles a "yes" answer: closes the prompt, opens the market details link for this app's own
 * package, then reports "y" through HelpReportTask.
 */
package com.taldeno.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

final class HelpYesClickListener implements View.OnClickListener 
{
	final HelpPromptDialog owner;

	HelpYesClickListener(HelpPromptDialog paramHelpPromptDialog)
	{
		this.owner=paramHelpPromptDialog;
	}

	public final void onClick(View v)
	{
		PackageManager pm = this.owner.context.getPackageManager();
		String packageName = "";
		try {
			packageName = pm.getPackageInfo(this.owner.context.getPackageName(), 0).packageName; 
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		
		
		this.owner.dismiss();
		 
		// An empty name, left by a failed package lookup, skips the link. A failure to start the
		// link is swallowed, and "y" is sent in both cases.
		if (!packageName.equals("")){
			try{
				String url = "market://details?id="+packageName;
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				this.owner.context.startActivity(i);
			} catch (Exception e){}
		}
		new HelpReportTask(this.owner).execute(new String[]{"y"});
	}
}
