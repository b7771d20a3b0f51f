/*
 * A set of events that is created through EventBatchBuilder, because the constructor is protected.
 * As a HashSet, it merges events that are equal and keeps no insertion order.
 */
package com.galravo.backup.Protocol.tracking;

import java.util.HashSet;

public class EventBatch extends HashSet<Event2> {
    protected EventBatch() {}

    public static class EventBatchBuilder {
        private final EventBatch events = new EventBatch();

        public EventBatchBuilder add(Event2 event) {
            events.add(event);
            return this;
        }

        public EventBatch build() {
            // The same set is returned on every call, so adds made after build also change batches
            // already returned.
            return events;
        }
    }
}
