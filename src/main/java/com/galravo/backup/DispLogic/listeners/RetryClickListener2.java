/*
 * Any button on the state 8 error dialog hides it and finishes the albums fragment; the delete
 * request is not repeated.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class RetryClickListener2 implements DialogInterface.OnClickListener {

	final DeleteTaskCallback owner;

	RetryClickListener2(DeleteTaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.callback.outer.hideDialog(8);
		owner.owner.callback.outer.finishFragment();

	}
}
