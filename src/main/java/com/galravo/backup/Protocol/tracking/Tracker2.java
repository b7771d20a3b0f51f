/*
 * Contract each analytics backend implements to receive user ids, dimensions and event batches.
 */
package com.galravo.backup.Protocol.tracking;

public interface Tracker2 {
    void setUserId(String userId);
    void setDimension(int dimentionId, String value);
    void sendEvents(EventBatch events);
}
