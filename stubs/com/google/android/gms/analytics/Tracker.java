/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics is not served by
 * the registry). Only the members the app calls: tracker-wide fields, sampling, and send(), which
 * merges those fields into the hit and queues it on its GoogleAnalytics instance.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();
    private final Random random = new Random();
    private double sampleRate = 100d;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void setSampleRate(double percent) {
        sampleRate = percent;
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void set(String key, String value) {
        if (value == null)
            fields.remove(key);
        else
            fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        // Each hit is kept or dropped at random here, whereas Google Analytics samples by client
        // ID, keeping a device's hits together.
        if (random.nextDouble() * 100d >= sampleRate)
            return;
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        analytics.queueHit(hit);
    }
}
