/*
 * Dialog button handler used while album items load: any button dismisses dialog 8, and only for
 * the FIRST load reason also finishes the fragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstStepClickListener implements DialogInterface.OnClickListener {
    final AlbumItemsFragment.LoadCallback owner;
    FirstStepClickListener(AlbumItemsFragment.LoadCallback loadCallback) {
        owner = loadCallback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.dismissDialogById(8);
        if (owner.loadReason == AbstractPreviewActivity.LoadReason.FIRST) {
            owner.fragment.finishFragment();
        }
    }
}
