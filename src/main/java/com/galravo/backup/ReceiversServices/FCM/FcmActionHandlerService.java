/*
 * Service variant that does not act on a RECEIVER push directly. It drops pushes that fail
 * acceptsBundle or canHandleMessage. For the rest, it posts a notification whose tap restarts this
 * service with the same intent under the PROCESSOR action, which runs the base processing.
 */
package com.galravo.backup.ReceiversServices.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.NotificationHelper;

import java.util.logging.Level;

public class FcmActionHandlerService extends DefFcmActionHandlerService {

    @Override
    public boolean acceptsBundle(Bundle extras) {
        // A bundle passes only if it is non-null, non-empty and its param1 extra equals "1" in any
        // case. A "0" value or a missing param1 fails.
        return
                extras != null &&
                !extras.isEmpty() &&
                "1".equalsIgnoreCase(extras.getString("param1"));
    }

    @Override
    protected void handleIntent(Context context, Intent intent) {
        Bundle extraBundle = intent.getExtras();
        if (!acceptsBundle(extraBundle)) {
            return;
        }

        if (!canHandleMessage(context, intent)) {
            AppLog.logMessage(Level.INFO, "Ignoring push since it can't be handled right now");
            return;
        }

        try {
            // The action is rewritten before wrapping, so a tap routes to dispatchIntent instead
            // of returning here. With request code and notify id both 4040 and
            // FLAG_UPDATE_CURRENT, a newer push replaces both the pending intent's extras and the
            // shown notification.
            intent.setAction("com.pelephone.cloud.ReceiversServices.action.PROCESSOR");
            Notification notification = NotificationHelper.createBuilder(context, NotificationHelper.ChannelType.BASIC_PUSH)
                    .setSmallIcon(R.drawable.ico_cloud_notification)
                    .setContentTitle("")
                    .setContentText(intent.getStringExtra("messageText"))
                    .setTicker(intent.getStringExtra("messageText"))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getService(context, 4040, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(4040, notification);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to process GCM", e);
        }
    }
}
