/*
 * Reports app activation to Facebook from activity lifecycle events. Resumed calls activateApp and
 * Paused calls deactivateApp. Other states, other event types, user ids and dimensions are
 * ignored.
 */
package com.galravo.backup.Protocol.tracking.facebook;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.galravo.backup.Protocol.tracking.ActivityEvent;
import com.galravo.backup.Protocol.tracking.Event2;
import com.galravo.backup.Protocol.tracking.EventBatch;
import com.galravo.backup.Protocol.tracking.Tracker2;

public class FacebookTracker implements Tracker2 {
    public FacebookTracker(Context context) {
        // The SDK is initialized with the application context at construction, before any
        // sendEvents call.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    @Override
    public void setUserId(String userId) {
        // NO-OP
    }

    @Override
    public void setDimension(int dimentionId, String value) {
        // NO-OP
    }

    @Override
    public void sendEvents(EventBatch events) {
        // HashSet order is unspecified, so a Resumed and a Paused event in the same batch are
        // handled in no defined order.
        for (Event2 event : events) {
            if (event instanceof ActivityEvent) {
                ActivityEvent activityEvent = (ActivityEvent) event;
                if (activityEvent.getState() == ActivityEvent.ActivityState.Resumed) {
                    AppEventsLogger.activateApp(activityEvent.getActivity());
                } else if (activityEvent.getState() == ActivityEvent.ActivityState.Paused) {
                    AppEventsLogger.deactivateApp(activityEvent.getActivity());
                }
            }
        }
    }
}
