/*
 * Declares which trackers are created and fills the Analytics mapping table used to rename custom
 * events before Google Analytics sends them.
 */
package com.galravo.backup.Protocol.tracking;

import android.content.Context;

import com.galravo.backup.Protocol.tracking.appsflyer.AppsFlyerTracker;
import com.galravo.backup.Protocol.tracking.events.GoogleAnalyticsTracker;
import com.galravo.backup.Protocol.tracking.facebook.FacebookTracker;

public class TrackingConfig {

    /**
     * mapCustomEvent reads this flag. When true, custom events with no mapping or a malformed
     * mapping are dropped; when false, they are sent unchanged.
     */
    public static boolean dropUnmapped = true;

    static {
        // Each value splits on "__" into three parts. The third part is a single space, so a
        // mapped event gets a space as its label. Several source keys share the same target.
        Analytics.putMapping(Analytics.buildKey("Sync", "Backup", "first try"), "Main-Menu__גיבוי__ ");
        Analytics.putMapping(Analytics.buildKey("Sync", "Media Backup", "background"), "Main-Menu__גיבוי מדיה__ ");
        Analytics.putMapping(Analytics.buildKey("Sync", "Backup", "not first try"), "Main-Menu__גיבוי__ ");
        Analytics.putMapping(Analytics.buildKey("Sync", "Media Backup", "foreground"), "Main-Menu__גיבוי מדיה__ ");
        Analytics.putMapping(Analytics.buildKey("Sync", "Media Backup", "manual"), "Main-Menu__גיבוי__ ");
        Analytics.putMapping(Analytics.buildKey("Sync", "Media Backup", "auto"), "Main-Menu__גיבוי מדיה__ ");
    }

    /**
     * A new array is built on each call, and each constructor initializes its own SDK. The order
     * here sets the dispatch order.
     */
    protected static Tracker2[] createTrackers(Context context) {
        final Tracker2[] trackers =  {
           new GoogleAnalyticsTracker(context),
           new AppsFlyerTracker(context),
           new FacebookTracker(context)
        };
        return trackers;
    }
}
