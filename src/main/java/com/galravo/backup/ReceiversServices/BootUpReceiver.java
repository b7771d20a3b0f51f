/*
 * On any broadcast it receives, without checking the action, arms the one-hour sync alarm through
 * AutoSyncService.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

    public BootUpReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        AutoSyncService.scheduleHourlySync(context);
    }
}
