/*
 * Worker that runs one push start of the handler service off the main thread. It ignores a null
 * intent, stops when default permissions are denied, and initializes AppSettings. It then routes
 * the PROCESSOR action to dispatchIntent and the RECEIVER action to handleIntent, and ignores
 * other actions. Every path ends with the service stopping itself.
 */
package com.galravo.backup.ReceiversServices.FCM;

import android.content.Context;
import android.content.Intent;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.logging.Level;

class PushIntentProcessor implements Runnable {
    final DefFcmActionHandlerService service;
    final Intent intent;
    final Context context;

    PushIntentProcessor(DefFcmActionHandlerService service, Intent intent, Context context) {
        this.service = service;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // A sticky restart delivers a null intent, which needs no work.
            if (this.intent == null) {
                return;
            }

            try {
                PermissionProvider.getInstance(context).createPermissionManager().checkDefaultPermissions();
            }
            catch (PermissionDeniedException ex) {
                AppLog.logWithThrowable(Level.WARNING, "PushActionHandlerService ignored because of permissions denied.", ex);
                return;
            }

            // This must run before routing, because the handlers read AppSettings fields such as
            // gcmKey.
            AppSettings.initialize(context);

            final String intentAction = intent.getAction();
            if ("com.pelephone.cloud.ReceiversServices.action.PROCESSOR".equals(intentAction)) {
                service.dispatchIntent(context, intent);
            }
            else if ("com.pelephone.cloud.ReceiversServices.action.RECEIVER".equals(intentAction)) {
                service.handleIntent(context, intent);
            }
        }
        catch (Exception ignore) {

        }
        finally {
            // finally runs after every return and every swallowed exception too.
            service.stopSelf();
        }
    }
}
