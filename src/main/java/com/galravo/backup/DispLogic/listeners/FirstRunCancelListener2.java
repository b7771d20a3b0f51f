package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class FirstRunCancelListener2 implements DialogInterface.OnCancelListener {

    final ItemsFragment.LoadDialogState owner;

    FirstRunCancelListener2(ItemsFragment.LoadDialogState owner) {
        this.owner = owner;
    }

    /**
     * Behaves like FirstRunClickListener: it tracks event 8 and reloads items only for a FIRST
     * load reason.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        owner.fragment.trackEvent(8);
        if (owner.reason == AbstractPreviewActivity.LoadReason.FIRST)
            owner.fragment.reloadItems();
    }
}
