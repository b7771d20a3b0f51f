/*
 * Raw field and value pair. GoogleAnalyticsTracker sets the field name directly on the merged hit
 * builder.
 */
package com.galravo.backup.Protocol.tracking.events;

import com.galravo.backup.Protocol.tracking.Event2;

public class SimpleEvent implements Event2 {
    private String mField;
    private String mValue;

    /**
     * The returned name is used as-is as a hit parameter key.
     */
    public String getField() {
        return mField;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "SimpleEvent{" +
                "mField='" + mField + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
