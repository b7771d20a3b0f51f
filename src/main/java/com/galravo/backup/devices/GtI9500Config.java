/*
 * GT_I9500 profile; everything else comes from the GT_I9300 profile.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class GtI9500Config extends GtI9300Config {

    public GtI9500Config() {
        deviceModel = "GT_I9500";
    }

}
