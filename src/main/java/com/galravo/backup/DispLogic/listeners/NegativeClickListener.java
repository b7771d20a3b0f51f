/*
 * Handles any button of dialog 100113 by dismissing that dialog through the owning options
 * fragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener
{
	final OptionsFragment owner;
	
	NegativeClickListener(OptionsFragment owner) {this.owner = owner;}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.dismissDialog(100113);
	}
}
