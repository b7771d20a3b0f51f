package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ReturnClickListener implements DialogInterface.OnClickListener {

	final ItemPreviewFragment.OptionItemListener listener;

	ReturnClickListener(ItemPreviewFragment.OptionItemListener optionListener) {
		listener = optionListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shows the current item again, returning the preview to where it was.
		listener.outer.showItem(listener.outer.currentItem);
	}

}
