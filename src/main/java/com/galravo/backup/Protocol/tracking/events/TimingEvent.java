/*
 * Timing data that GoogleAnalyticsTracker sends as its own timing hit, with category, time,
 * variable and label.
 */
package com.galravo.backup.Protocol.tracking.events;

import com.galravo.backup.Protocol.tracking.Event2;

public class TimingEvent implements Event2 {
    private String category;
    /**
     * Being a primitive long, this defaults to 0 and is never null.
     */
    private long   time;
    private String variable;
    private String label;

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getVariable() {
        return variable;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Labels differ from field names: time prints as mValue and variable as mName.
        return "Timing{" +
                "mCategory='" + category + '\'' +
                ", mValue=" + time +
                ", mName='" + variable + '\'' +
                ", mLabel='" + label + '\'' +
                '}';
    }
}
