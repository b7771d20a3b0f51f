/*
 * Event asking AppsFlyerTracker to call sendTracking with the context it carries.
 */
package com.galravo.backup.Protocol.tracking.appsflyer;

import android.content.Context;

import com.galravo.backup.Protocol.tracking.Event2;

public class AppsFlyerTrackingEvent implements Event2 {
    final Context context;

    public AppsFlyerTrackingEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
