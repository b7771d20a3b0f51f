/*
 * Adds a two-step flow on top of DefaultGcmReceiver. A push with the c2dm RECEIVE action is
 * accepted only when its param1 extra is "1" and canHandleMessage finds a runnable command, and it
 * is then shown as a notification. Tapping the notification rebroadcasts the same intent under the
 * action com.galravo.process.c2dm. That second broadcast is what calls handleMessage to open
 * screens or start a sync.
 */
package com.galravo.backup.ReceiversServices.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.NotificationHelper;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.logging.Level;

public class GcmReciever extends DefaultGcmReceiver {

    @Override
    public boolean accepsPayload(Bundle gcmBundle) {
        boolean result = false;
        if (gcmBundle != null && !gcmBundle.isEmpty()) {
            String key = "param1";
            String value = "1";
            String param1value = gcmBundle.getString(key);
            result = value.equalsIgnoreCase(param1value);
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Permissions check
        try {
            PermissionProvider.getInstance(context).createPermissionManager().checkDefaultPermissions();
        } catch (PermissionDeniedException e) {
            AppLog.logWithThrowable(Level.WARNING, "GcmReciever ignored because of permissions denied.", e);
            return;
        }
        AppSettings.initialize(context);
        AppLog.logMessage(Level.INFO, "GCM_BROADCAST_STARTED");

        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                if (accepsPayload(intent.getExtras())){
                    if(!canHandleMessage(context, intent)){
                        AppLog.logMessage(Level.INFO, "Ignoring push since it can't be handled right now");
                        return;
                    }
                    try {
                        // The action is changed before the PendingIntent is built, so the tap
                        // comes back through the branch that calls handleMessage.
                        intent.setAction("com.galravo.process.c2dm");

                        // Request code 4040 and notification id 4040 are fixed. A newer push
                        // therefore replaces the shown notification and, with FLAG_UPDATE_CURRENT,
                        // the extras of its pending broadcast.
                        Notification notification = NotificationHelper.createBuilder(context, NotificationHelper.ChannelType.BASIC_PUSH)
                                .setSmallIcon(R.drawable.ico_cloud_notification)
                                .setContentTitle("")
                                .setContentText(intent.getStringExtra("messageText"))
                                .setTicker(intent.getStringExtra("messageText"))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentIntent(PendingIntent.getBroadcast(context, 4040, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .build();

                        // Send the notification.
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(4040, notification);

                    } catch (Exception e) {
                        AppLog.logWithThrowable(Level.SEVERE, "Unable to process GCM", e);
                    }
                }
            } else if ("com.galravo.process.c2dm".equals(action)) {
                handleMessage(context, intent);
            }
        }
    }
}
