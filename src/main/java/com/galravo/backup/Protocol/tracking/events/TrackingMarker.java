/*
 * Declares no methods; implementing types gain only the marker type.
 */
package com.galravo.backup.Protocol.tracking.events;

public interface TrackingMarker {
}
