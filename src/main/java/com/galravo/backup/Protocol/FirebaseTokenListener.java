/*
 * Receives the result of the token request started by FirebaseRegistration.register. On success it
 * writes the token, plus AppSettings.serverPort as the token's app version, into the default
 * properties and saves them. It then starts an ApnTokenCommand on the registration it was built
 * with, but only if ConnectionService is running, HttpRequest holds cookies and the stored token
 * is non-empty. Errors are only logged.
 */
package com.galravo.backup.Protocol;

import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.PushToken.TokenListener;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class FirebaseTokenListener implements TokenListener {
    final FirebaseRegistration registration;

    FirebaseTokenListener(FirebaseRegistration registration){
        this.registration = registration;
    }

    @Override
    public void onSuccess(String token) {
        try {
            //Store token to default properties
            AppSettings.defaultProps.gcmRegistrationToken = token;
            AppSettings.defaultProps.gcmRegistrationTokenAppVersion = AppSettings.serverPort;
            AppLog.logMessage(Level.INFO, String.format("Registered to Firebase Cloud Messaging service token[%s] appVer[%d]",
                    AppSettings.defaultProps.gcmRegistrationToken, AppSettings.defaultProps.gcmRegistrationTokenAppVersion));
            AppSettings.saveProperties();
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to retrieve and save Firebase Messaging token", e);
        }
        // This check runs even when storing or saving threw above, and it reads the stored token
        // rather than the parameter.
        if(ConnectionService.isRunning() && !HttpRequest.getCookies().isEmpty() && !TextUtils.isEmpty(AppSettings.defaultProps.gcmRegistrationToken)){
            try {
                // Any Throwable from building or starting the command is swallowed, so a failed
                // send leaves no log entry.
                registration.new ApnTokenCommand().start2();
            } catch (Throwable ignored){
            }
        }
    }

    @Override
    public void onError(Exception e) {
        AppLog.logWithThrowable(Level.WARNING, "Failed to retrieve Firebase Messaging token", e);
    }

}
