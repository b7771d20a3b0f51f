/*
 * Handles a pick in the SMS app chooser. The tapped row index selects the matching entry of the
 * packages array the chooser was built from, stores its package name on the activity, and requests
 * the default change again.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;

class AppChoiceListener implements DialogInterface.OnClickListener {
    
    final PrepareSmsActivity activity;
    final PackageInfo[] packages;
    
    AppChoiceListener(PrepareSmsActivity activity, PackageInfo[] packages) {
        this.activity = activity;
        this.packages = packages;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedPackage = packages[which].packageName;
        activity.requestDefaultSms();
    }
}
