/*
 * Stand-in for com.appsflyer.AppsFlyerLib: the served 6.9.0 has none of the static calls the app
 * makes. Only those calls: the process-wide dev key and customer id, and in-app events and launch
 * tracking, which are kept in a local queue (there is no AppsFlyer endpoint to send them to).
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static String appsFlyerKey;
    private static String customerUserId;
    private static final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();

    public static synchronized void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public static synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (appsFlyerKey == null || appsFlyerKey.length() == 0)
            return;
        Map<String, Object> event = new HashMap<String, Object>();
        if (eventValues != null)
            event.putAll(eventValues);
        event.put("eventName", eventName);
        event.put("customerUserId", customerUserId);
        pending.add(event);
    }

    public static void sendTracking(Context context) {
        trackEvent(context, "launch", null);
    }
}
