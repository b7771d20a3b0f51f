package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunOkListener implements DialogInterface.OnClickListener {

	final ItemPreviewFragment.OptionItemListener listener;

	FirstRunOkListener(ItemPreviewFragment.OptionItemListener optionListener) {
		listener = optionListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same handling as FirstRunCancelListener. OK and cancel both remove dialog 8 and, after a
		// FIRST load, show the current item or close.
		listener.outer.removeDialog(8);
		if (listener.reason == AbstractPreviewActivity.LoadReason.FIRST) {
			if (listener.outer.hasItems()) {
				listener.outer.showItem(listener.outer.currentItem);
			} else {
				listener.outer.close();
			}
		}
	}

}
