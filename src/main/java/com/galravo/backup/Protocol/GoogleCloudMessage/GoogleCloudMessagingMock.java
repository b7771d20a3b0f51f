/*
 * Fallback GcmMessageParser that GcmProvider returns when the delegate is not used. getMessageType
 * always answers "mock", register returns an empty string, and every other method does nothing.
 */
package com.galravo.backup.Protocol.GoogleCloudMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class GoogleCloudMessagingMock implements GcmMessageParser {
    private static GcmMessageParser instance= null;

    /**
     * Creates one shared instance on the first call and returns that same instance afterwards; the
     * context argument is accepted but not kept.
     */
    public static GcmMessageParser getInstance(Context context){
        GcmMessageParser instance= GoogleCloudMessagingMock.instance;
        if (instance== null){
            instance = new GoogleCloudMessagingMock(context);
            GoogleCloudMessagingMock.instance= instance;
        }
        return instance;
    }
    
    private GoogleCloudMessagingMock(Context context){}

    public void close() {
    }

    public void unregister() {
    }

    public String register(String... senderId) {
        return "";
    }

    public void checkAndResolvePlayServices() {}

    @Override
    public String getMessageType(Intent intent) {return "mock";}

    public void send(String to, String action, long messageId, Bundle data) {
    }

    public void send(String to, String action, Bundle data) {
    }

}
