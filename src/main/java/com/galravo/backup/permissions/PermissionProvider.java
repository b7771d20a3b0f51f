/*
 * Process-wide holder that hands out a PermissionManager suited to the running API level and a
 * BatteryOptimizer, both bound to the Context kept by the single instance.
 */
package com.galravo.backup.permissions;

import android.content.Context;
import android.os.Build;

public class PermissionProvider {

    private static PermissionProvider instance;
    private Context context;

    private PermissionProvider(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for good; the arguments of later calls are ignored.
     */
    public static synchronized PermissionProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionProvider(context);
        }
        return instance;
    }

    /**
     * Runtime permission grants exist from API 23, so only there are restrictions selective; older
     * levels enforce every missing group.
     */
    public PermissionManager createPermissionManager() {
        // for Android 6.0
        if (Build.VERSION.SDK_INT >= 23) {
            return new SelectivePermissionManager(context);
        }
        return new UnconditionalPermissionManager(context);
    }

    public BatteryOptimizer getBatteryOptimizer() {
        return new BatteryOptimizer(context);
    }
}
