/*
 * Tracks a pending-file count and publishes changes as a badge-count broadcast that names this
 * package and, when known, its launcher activity. All three methods are synchronized on the
 * instance, so count and notificationId change together within one update. Readers that call
 * getCount and getNotificationId separately may still see values from different updates.
 */
package com.galravo.backup.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

/**
 * Keeps the count of files still to back up and shows it as a badge on the launcher icon. Every
 * published count gets a new notification id, so views can tell that the count changed.
 */
public class BadgerNotifier {

    private final ComponentName launcher;
    private int count = 0;
    private int notificationId = 0;

    public BadgerNotifier(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launch activity leaves launcher null, and broadcasts then omit the
        // class name.
        launcher = launch != null ? launch.getComponent() : null;
    }

    /**
     * Stores the count (negative counts as 0) and sends it to the launcher when it changed or when
     * force is set. Returns whether the badge was sent.
     */
    public synchronized boolean updateBadge(Context context, int newCount, boolean force) {
        if (newCount < 0)
            newCount = 0;
        // The count starts at 0, so a first call with 0 and no force sends nothing and returns
        // false. Force resends an unchanged count.
        if (newCount == count && !force)
            return false;
        // Count and id change before the broadcast, so a broadcast that throws is only logged. The
        // new count still stands, and the method returns true.
        count = newCount;
        ++notificationId;
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            if (launcher != null)
                intent.putExtra("badge_count_class_name", launcher.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to update the launcher badge", e);
        }
        return true;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized int getNotificationId() {
        return notificationId;
    }
}
