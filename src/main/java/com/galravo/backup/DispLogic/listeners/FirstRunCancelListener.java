package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunCancelListener implements DialogInterface.OnCancelListener {

	final ItemPreviewFragment.OptionItemListener listener;

	FirstRunCancelListener(ItemPreviewFragment.OptionItemListener optionListener) {
		listener = optionListener;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // Always removes dialog 8. Only after a FIRST load does it go on to show the current item,
        // or close when there are none.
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
