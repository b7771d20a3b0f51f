package com.galravo.backup.Protocol.tracking;

/**
 * Marker interface; each tracker picks the event types it knows with instanceof and ignores the
 * rest.
 */
public interface Event2 {
    /** Defines Event2 to be sent to Tracker2. */
}
