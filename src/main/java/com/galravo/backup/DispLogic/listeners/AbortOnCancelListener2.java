package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbortOnCancelListener2 implements DialogInterface.OnCancelListener {
    final AbstractPreviewActivity owner;

    AbortOnCancelListener2(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling aborts a running download. With no downloader, dialog 100125 is closed
        // instead.
        if(owner.downloader != null){
            owner.downloader.abort();
        }
        else{
            owner.hideDialog( 100125 );
        }
    }
}
