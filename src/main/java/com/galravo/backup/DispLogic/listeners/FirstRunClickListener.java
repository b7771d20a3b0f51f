/*
 * Any button of dialog 8 dismisses it. When the owning load callback's reason is FIRST, the album
 * items are then reloaded with reloadItems(true, false).
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunClickListener implements DialogInterface.OnClickListener {

    final AlbumItemsFragment.LoadCallback owner;

    FirstRunClickListener(AlbumItemsFragment.LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.dismissDialog(8);
        if (owner.loadReason == AbstractPreviewActivity.LoadReason.FIRST)
            owner.fragment.reloadItems(true, false);
    }
}
