/*
 * Immutable category, action, label and value for a Google Analytics event. Before sending,
 * mapCustomEvent rewrites it through the Analytics table.
 */
package com.galravo.backup.Protocol.tracking.events;

import com.galravo.backup.Protocol.tracking.Event2;

public class CustomEvent implements Event2 {
    private final String category;
    private final String action;
    private final String label;
    /**
     * A null value means the hit carries no value.
     */
    private final Long value;
    /**
     * This affects only the mapping key. When true, the label is left out of the key that
     * mapCustomEvent looks up.
     */
    private final boolean nonInteraction;

    public CustomEvent(String category, String action, String label, Long value) {
        // Defaults nonInteraction to false, so the label is part of the mapping key.
        this(category, action, label, value, false);
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }

    public boolean isNonInteraction() {
        return nonInteraction;
    }

    @Override
    public String toString() {
        // nonInteraction is not included in this string.
        return "Event{" +
                "category='" + category + '\'' +
                ", action='" + action + '\'' +
                ", label='" + label + '\'' +
                ", value=" + value +
                '}';
    }

    public CustomEvent(String category, String action, String label, Long value, boolean nonInteraction) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.nonInteraction = nonInteraction;
    }
}
