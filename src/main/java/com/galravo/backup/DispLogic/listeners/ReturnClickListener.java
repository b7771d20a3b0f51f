/*
 * Dialog button handler that returns the ItemLoadCallback's outer fragment to the Files view,
 * whichever button is pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ReturnClickListener implements DialogInterface.OnClickListener {

	final OptionsFragment.ItemLoadCallback listener;

	ReturnClickListener(OptionsFragment.ItemLoadCallback optionListener) {
		listener = optionListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.outer.showView(AbstractPreviewActivity.ViewState.Files);
	}

}
