/*
 * Any button of the dialog dismisses dialog 8 on the owning fragment; which button was pressed is
 * ignored, and nothing else changes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissClickListener3 implements DialogInterface.OnClickListener {
    final ActionButtonListener owner;

    DismissClickListener3(ActionButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.dismissDialog(8);
    }
}
