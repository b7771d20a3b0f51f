/*
 * Handles a dialog being cancelled by closing it and finishing the action mode through
 * owner.client.owner, the same two steps the click listener takes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class BackupCancelListener2 implements DialogInterface.OnCancelListener 
{
	final ShareResultCallback owner;
   	BackupCancelListener2(ShareResultCallback owner) {this.owner = owner;}
   	 
   	 @Override
   	 public void onCancel(DialogInterface dialog)
   	 {
		 owner.client.owner.closeDialog(dialog);
		 owner.client.owner.finishActionMode(owner.client.owner.actionMode);
   	 }
}
