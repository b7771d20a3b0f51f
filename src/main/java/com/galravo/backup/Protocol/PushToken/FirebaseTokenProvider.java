/*
 * Returns the Firebase-backed TokenProvider by loading class b by name and invoking its static
 * getInstance(Context) reflectively. If either step throws, the exception is logged as a warning
 * and the shared mock provider is returned instead.
 */
package com.galravo.backup.Protocol.PushToken;

import android.content.Context;

import com.galravo.backup.AppData.AppLog;

import java.lang.reflect.Method;
import java.util.logging.Level;

public class FirebaseTokenProvider {
    public static TokenProvider getTokenProvider(Context context){
        try {
            final Class<?> fmsTokenClass = Class.forName("com.galravo.backup.Protocol.PushToken.b");
            final Method getInstanceMethod = fmsTokenClass.getMethod("getInstance", Context.class);
            return (TokenProvider) getInstanceMethod.invoke(null, context);
        } catch(Exception e) {
            AppLog.logWithThrowable(Level.WARNING,
                    "GoogleCloudMessagingDelegate is unavailable loading Mock", e);
            return MockTokenProvider.create(context);
        }
    }
}
