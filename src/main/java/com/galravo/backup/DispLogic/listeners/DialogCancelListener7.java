/*
 * On cancel, passes the dialog to showDialog on the fragment of the RestoreContactsClickListener
 * that created this listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener7 implements DialogInterface.OnCancelListener {
    
    final RestoreContactsClickListener owner;
    
    DialogCancelListener7(RestoreContactsClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        owner.fragment.showDialog(dialog);
    }
}
