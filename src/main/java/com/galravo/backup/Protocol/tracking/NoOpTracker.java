/*
 * Tracker that ignores every call. Analytics installs it when TrackingConfig returns no trackers.
 */
package com.galravo.backup.Protocol.tracking;

public class NoOpTracker implements Tracker2 {
    public void setUserId(String userId) {
        // not implemented
    }

    public void setDimension(int index, String value) {
        // not implemented
    }

    public void sendEvents(EventBatch events) {
        // not implemented
    }
}
