/*
 * Handles both buttons of dialog 100120 on the options screen. Only the positive button acts: it
 * copies the content-type filter from typeFilterState into snapShotInfo, then reloads the top
 * history item into the snapshot. Every button closes the dialog afterwards.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.AppData.SnapShot.AttributeSet2.ContentTypeMask;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

class ConfirmResetClickListener implements DialogInterface.OnClickListener {
    final OptionsFragment fragment;

    ConfirmResetClickListener(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(i == DialogInterface.BUTTON_POSITIVE) {
            fragment.snapShotInfo.addAttribute(fragment.typeFilterState.getAttribute(ContentTypeMask.class));
            SnapShotItem2 snapShotItem = fragment.history.peek();
            fragment.loadHistoryItem(fragment.snapShot, snapShotItem, false, false);
        }
        fragment.closeDialog(100120);
    }
}
