/*
 * On confirmation, deletes every local call-log row, since no selection is given. It then starts
 * DeleteCallsTask to clear the calls on the server too.
 */
package com.taldeno.ui;

import android.content.DialogInterface;

import com.taldeno.api.CallLogs;

final class ClearCallsConfirmListener implements DialogInterface.OnClickListener
{
    final Myaccount owner;

    ClearCallsConfirmListener(Myaccount paramMyaccount)
    {
      this.owner=paramMyaccount;
    }
    
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      this.owner.getContentResolver().delete(CallLogs.CONTENT_URI, null, null);
      new DeleteCallsTask(this).execute(new String[0]);
    }
}
