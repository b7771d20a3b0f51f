/*
 * Any button first hides dialog 21112016 and then finishes the callback's outer fragment, so the
 * dialog is gone before the fragment closes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

/**
 * OK on the empty-content dialog of album mode: nothing can be added, so the picker closes.
 */
class EmptyAlbumButtonListener implements DialogInterface.OnClickListener {
    final OptionsFragment.ItemLoadCallback owner;

    EmptyAlbumButtonListener(OptionsFragment.ItemLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.hideDialog(21112016);
        owner.outer.finishFragment();
    }
}
