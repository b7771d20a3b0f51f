/*
 * Offers one shared instance that asks the telephony service for the subscriber id on each call,
 * caching nothing.
 */
package com.galravo.backup.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's identity from the telephony service.
 */
public class SimUtils {

    private static final SimUtils instance = new SimUtils();

    public static SimUtils getInstance() {
        return instance;
    }

    /**
     * The IMSI, or null when there is no SIM. Throws SecurityException without the phone
     * permission.
     */
    public String getSubscriberId(Context context) {
        // The lookup runs fresh every time, so a swapped SIM shows up on the next call.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
}
