/*
 * Button handler for dialog 8 with the same steps as FirstRunCancelListener. It removes the
 * dialog, then for a FIRST load shows the Files view when a selection exists or finishes the
 * fragment otherwise.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunOkListener implements DialogInterface.OnClickListener {

	final OptionsFragment.ItemLoadCallback listener;

	FirstRunOkListener(OptionsFragment.ItemLoadCallback optionListener) {
		listener = optionListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.outer.removeDialog(8);
		if (listener.loadType == AbstractPreviewActivity.LoadReason.FIRST) {
			if (listener.outer.selection != null) {
				listener.outer.showView(AbstractPreviewActivity.ViewState.Files);
			} else {
				listener.outer.finishFragment();
			}
		}
	}

}
