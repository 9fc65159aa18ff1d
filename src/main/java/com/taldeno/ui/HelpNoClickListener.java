/*
 * Handles a "no" answer: closes the prompt, then reports "n" to the server in the background
 * through HelpReportTask.
 */
package com.taldeno.ui;

import android.view.View;

final class HelpNoClickListener implements View.OnClickListener 
{
	final HelpPromptDialog owner;

	HelpNoClickListener(HelpPromptDialog paramHelpPromptDialog)
	{
		this.owner=paramHelpPromptDialog;
	}

	public final void onClick(View v)
	{
		this.owner.dismiss();
		
		new HelpReportTask(this.owner).execute(new String[]{"n"});
		
	}
}
