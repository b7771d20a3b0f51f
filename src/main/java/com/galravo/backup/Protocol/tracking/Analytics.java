/*
 * Holds process-wide tracking state: a lazily created TrackerDispatcher and a static table mapping
 * event keys to replacement strings. The dispatcher is built once from TrackingConfig's trackers.
 * TrackingConfig's static block fills the table through buildKey and putMapping, and
 * GoogleAnalyticsTracker reads it back through getMapping.
 */
package com.galravo.backup.Protocol.tracking;

import android.content.Context;

import com.galravo.backup.devices.AppSettings;

import java.util.HashMap;

public class Analytics {

    private static final HashMap<String, String> mappings = new HashMap<String, String>();
    private static TrackerDispatcher dispatcher = null;

    public static TrackerDispatcher getDispatcher(Context context) {

        // This runs on every call, before the null check, not only when the dispatcher is first
        // created.
        AppSettings.initialize(context);

        if (dispatcher == null){
            // Calling createTrackers initializes TrackingConfig, which runs its static block and
            // fills the mapping table at this point.
            Tracker2[] trackers = TrackingConfig.createTrackers(context);
            if (trackers == null || trackers.length == 0) {
                // Substituting a single NoOpTracker means the dispatcher always holds at least one
                // tracker.
                trackers = new Tracker2[]{ new NoOpTracker() };
            }
            dispatcher = new TrackerDispatcher(trackers);
        }
        return dispatcher;
    }

    static void putMapping(String key, String value) {
        mappings.put(key, value);
    }

    public static String getMapping(String key) {
        return mappings.get(key);
    }

    /**
     * Example: ("Sync", "Backup", "first try") gives "Sync__Backup__first try", while a null label
     * gives "Sync__Backup". mapCustomEvent builds keys in the same format.
     */
    static String buildKey(String category, String action, String label) {
        StringBuilder builder = new StringBuilder(category);
        builder.append("__").append(action);
        if (label != null) {
            builder.append("__").append(label);
        }
        return builder.toString();
    }

    public static void trackEvent(Context context, String userId, String dimensionValue) {
        // Both calls go to every tracker. Dimension index 1 receives the given value.
        getDispatcher(context).setUserId(userId);
        getDispatcher(context).setDimension(1, dimensionValue);
    }
}
