/*
 * Wraps a Context to check whether the app is exempt from battery optimization and to build the
 * system intent that requests the exemption. Both checks treat API levels below 23 as needing
 * nothing.
 */
package com.galravo.backup.permissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimizer {

    private Context context;

    BatteryOptimizer(Context context){
        this.context = context;
    }

    /**
     * Returns null when there is nothing to ask for, so callers must check for null before
     * starting the intent.
     */
    public Intent createBatteryOptimizationIntent() {
        if (Build.VERSION.SDK_INT < 23 || isIgnoringBatteryOptimizations2())
            return null;
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The request targets this app alone by passing its package name as a "package:" URI.
        intent.setData(Uri.parse("package:"+packageName));
        return intent;
    }

    public boolean isIgnoringBatteryOptimizations2() {
        // Battery optimization exemption is only an API 23 feature, so older devices are reported
        // as already exempt.
        if (Build.VERSION.SDK_INT < 23)
            return true;
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

}
