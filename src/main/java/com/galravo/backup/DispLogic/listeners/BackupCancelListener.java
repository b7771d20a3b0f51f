/*
 * Handles a dialog button click by closing the dialog and then finishing the action mode, both
 * reached through owner.client.owner, whichever button was pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnClickListener 
{
	final ShareResultCallback owner;
   	BackupCancelListener(ShareResultCallback owner) {this.owner = owner;}
   	 
	 @Override
	 public void onClick(DialogInterface dialog, int i)
	 {
		 owner.client.owner.closeDialog(dialog);
		 owner.client.owner.finishActionMode(owner.client.owner.actionMode);
     }
}
