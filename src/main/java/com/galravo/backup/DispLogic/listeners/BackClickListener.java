/*
 * Turns a click on its view into a call to the owning folder picker's saveSelection, and the
 * clicked view itself is ignored.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final FolderPickerFragment owner;

    BackClickListener(FolderPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View clickedView) {
        owner.saveSelection();
    }
}
