/*
 * Named event with a mutable parameter map. getParams returns the live map, so callers fill it
 * after construction, and AppsFlyerTracker passes the name and map to trackEvent.
 */
package com.galravo.backup.Protocol.tracking.appsflyer;

import com.galravo.backup.Protocol.tracking.Event2;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEvent implements Event2 {
    private String name;
    private Map<String, Object> params;

    public AppsFlyerEvent(String name) {
        this.name = name;
        params = new HashMap<String, Object>();
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
