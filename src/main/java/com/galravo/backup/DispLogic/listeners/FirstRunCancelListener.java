/*
 * Cancel handler for dialog 8, tied to an OptionsFragment.ItemLoadCallback. It always removes the
 * dialog. Only for a FIRST load does it go on, showing the Files view when a selection exists and
 * finishing the fragment when none does.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunCancelListener implements DialogInterface.OnCancelListener {

	final OptionsFragment.ItemLoadCallback listener;

	FirstRunCancelListener(OptionsFragment.ItemLoadCallback optionListener) {
		listener = optionListener;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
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
