/*
 * Prompt titled from the canyouhelpme string, with yes and no buttons wired to
 * HelpYesClickListener and HelpNoClickListener.
 */
package com.taldeno.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.taldeno.R;

public final class HelpPromptDialog extends Dialog
{
	Context context;
	/**
	 * Sent by HelpReportTask as the username parameter.
	 */
	String username;
	/**
	 * Log tag that HelpReportTask uses on success.
	 */
	String tag = "HelpMe";

	public HelpPromptDialog(Context paramContext, String paramString)
	{
		super(paramContext);
		this.context = paramContext;
		this.username = paramString;
	}

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.pleasehelp);
		setTitle(this.context.getResources().getText(R.string.canyouhelpme));

		((Button)findViewById(R.id.helpyes)).setOnClickListener(new HelpYesClickListener(this));
		((Button)findViewById(R.id.helpno)).setOnClickListener(new HelpNoClickListener(this));
	}
}
