package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunClickListener implements DialogInterface.OnClickListener {

    final ItemsFragment.LoadDialogState owner;

    FirstRunClickListener(ItemsFragment.LoadDialogState owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.trackEvent(8);
        // Every button tracks event 8. Only a FIRST load reason reloads the items.
        if (owner.reason == AbstractPreviewActivity.LoadReason.FIRST)
            owner.fragment.reloadItems();
    }
}
