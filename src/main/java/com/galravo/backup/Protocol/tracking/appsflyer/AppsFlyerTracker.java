/*
 * Forwards AppsFlyer events and tracking requests to the AppsFlyer library. The app key is set at
 * construction and the customer user id on request. Dimensions and every other event type are
 * ignored.
 */
package com.galravo.backup.Protocol.tracking.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.pelephone.cloud.R;
import com.galravo.backup.Protocol.tracking.Event2;
import com.galravo.backup.Protocol.tracking.EventBatch;
import com.galravo.backup.Protocol.tracking.Tracker2;

public class AppsFlyerTracker implements Tracker2 {

    final Context context;

    public AppsFlyerTracker(Context context) {
        this.context = context;
        // The key comes from a string resource and is set before any event can be sent through
        // this tracker.
        AppsFlyerLib.setAppsFlyerKey(context.getString(R.string.appsflyer_app_id));
    }

    @Override
    public void setUserId(String userId) {
        AppsFlyerLib.setCustomerUserId(userId);
    }

    @Override
    public void setDimension(int dimentionId, String value) {
        // No-Op
    }

    @Override
    public void sendEvents(EventBatch events) {
        // Only the two AppsFlyer event types are handled. Anything else in the batch is skipped
        // silently.
        for (Event2 event : events) {
            if (event instanceof AppsFlyerEvent) {
                AppsFlyerEvent afEvent = (AppsFlyerEvent) event;
                AppsFlyerLib.trackEvent(context, afEvent.getName(), afEvent.getParams());
            } else if (event instanceof AppsFlyerTrackingEvent) {
                AppsFlyerTrackingEvent afTrackingEvent = (AppsFlyerTrackingEvent) event;
                // sendTracking receives the context carried by the event, not the one held by this
                // tracker.
                AppsFlyerLib.sendTracking(afTrackingEvent.getContext());
            }
        }
    }
}
