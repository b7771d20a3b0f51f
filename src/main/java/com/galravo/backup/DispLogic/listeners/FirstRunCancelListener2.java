/*
 * When dialog 8 is cancelled, it is dismissed. If the owning load callback's reason is FIRST, the
 * items are then reloaded with reloadItems(true, false).
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunCancelListener2 implements DialogInterface.OnCancelListener {

    final AlbumItemsFragment.LoadCallback owner;

    FirstRunCancelListener2(AlbumItemsFragment.LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.fragment.dismissDialog(8);
        if (owner.loadReason == AbstractPreviewActivity.LoadReason.FIRST)
            owner.fragment.reloadItems(true, false);
    }
}
