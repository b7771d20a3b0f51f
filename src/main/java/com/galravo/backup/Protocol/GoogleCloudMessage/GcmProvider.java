/*
 * Chooses the GcmMessageParser implementation at runtime. When AppSettings reports a GCM sender
 * id, it loads the delegate class by name and invokes its static getInstance(Context) through
 * reflection. Any exception in that lookup or call is logged as a warning. With no sender id, or
 * after a failure, the shared mock parser is returned.
 */
package com.galravo.backup.Protocol.GoogleCloudMessage;

import android.content.Context;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.lang.reflect.Method;
import java.util.logging.Level;

public class GcmProvider {

    public static GcmMessageParser create(Context context){
        try {
            if (AppSettings.hasGcmSenderId()) {
                final Class<?> googleCloudMessagingClass = Class.forName(
                        "com.galravo.backup.Protocol.GoogleCloudMessage.GoogleCloudMessagingDelegate");
                final Method getInstanceMethod = googleCloudMessagingClass.getMethod("getInstance", Context.class);
                return (GcmMessageParser) getInstanceMethod.invoke(null, context);
            }
        } catch(Exception e) {
            AppLog.logWithThrowable(Level.WARNING,
                    "GoogleCloudMessagingDelegate is unavailable loading Mock", e);
        }

        return GoogleCloudMessagingMock.getInstance(context);
    }
}
