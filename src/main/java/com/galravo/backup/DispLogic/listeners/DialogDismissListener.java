/*
 * Any button passes the dialog to showDialog on the owning RestoreContactsClickListener's
 * fragment; the pressed button is not checked.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    
    final RestoreContactsClickListener owner;
    
    DialogDismissListener(RestoreContactsClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.showDialog(dialog);
    }
    
}
