/*
 * Any button press on this dialog hides dialog id 130112 on the owning activity, because the
 * button index is ignored.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class BackupDialogOkListener implements DialogInterface.OnClickListener
{
    final MainActionBarActivity activity;

    BackupDialogOkListener(MainActionBarActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.hideDialog(130112);
    }
}
