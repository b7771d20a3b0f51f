/*
 * Campaign URL that GoogleAnalyticsTracker parses into campaign parameters on the merged hit. It
 * defaults to an empty string, not null.
 */
package com.galravo.backup.Protocol.tracking.events;

import com.galravo.backup.Protocol.tracking.Event2;

public class CampaignEvent implements Event2 {
    private String mCampaignUrl = "";

    public String getCampaignUrl() {
        return mCampaignUrl;
    }
}
