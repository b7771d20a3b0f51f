/*
 * Fans each call out to every tracker it holds, in array order. Analytics creates one instance and
 * shares it for the whole process.
 */
package com.galravo.backup.Protocol.tracking;

import java.util.ArrayList;
import java.util.Collections;

public class TrackerDispatcher {

    private ArrayList<Tracker2> trackers = new ArrayList<Tracker2>();

    public TrackerDispatcher(Tracker2[] trackerArray) {
        // Copies the elements into its own list, so later writes to the array do not change which
        // trackers receive calls.
        Collections.addAll(trackers, trackerArray);
    }

    public void setUserId(String userId) {
        for (Tracker2 tracker : trackers) {
            tracker.setUserId(userId);
        }
    }

    public void setDimension(int dimentionId, String value) {
        for (Tracker2 tracker : trackers) {
            tracker.setDimension(dimentionId, value);
        }
    }

    public void dispatch(EventBatch events) {
        for (Tracker2 tracker : trackers) {
            // Every tracker receives the same batch and picks out the event types it handles.
            tracker.sendEvents(events);
        }
    }

    public void dispatch(Event2 event) {
        // A single event is wrapped in a one-element batch, so trackers only implement the batch
        // form.
        EventBatch.EventBatchBuilder builder = new EventBatch.EventBatchBuilder();
        builder.add(event);
        dispatch(builder.build());
    }

}
