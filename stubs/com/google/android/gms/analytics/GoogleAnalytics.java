/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics is not
 * served by the registry). Only the members the app calls: one instance per process that creates
 * trackers and keeps the hits they send in a local queue, flushed every dispatch period.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
    private int dispatchPeriodSeconds = 1800;
    private long lastDispatch = System.currentTimeMillis();

    private GoogleAnalytics(Context context) {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics(context);
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Queues a hit; once the dispatch period has passed the queue is handed off (dropped here, as there is no collector). */
    synchronized void queueHit(Map<String, String> hit) {
        pendingHits.add(hit);
        long now = System.currentTimeMillis();
        // The period is checked only when a hit is queued, not on a timer as in Google Analytics,
        // so due hits wait for the next hit.
        if (dispatchPeriodSeconds >= 0 && now - lastDispatch >= dispatchPeriodSeconds * 1000L) {
            pendingHits.clear();
            lastDispatch = now;
        }
    }
}
