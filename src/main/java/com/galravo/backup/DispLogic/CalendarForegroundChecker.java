package com.galravo.backup.DispLogic;

import android.app.ActivityManager;
import android.content.Context;

import java.util.TimerTask;

/**
 * Timer task that posts each tick to the UI thread, where CalendarForegroundTask reads and changes
 * these fields.
 */
class CalendarForegroundChecker extends TimerTask {
    final AbstractActionBarActivity activity;
    /**
     * Tick budget: the task stops at 0 and checks 35 and 25 as thresholds.
     */
    int retryCount = 50;
    boolean calendarHidden = false;
    boolean bringingToFront = false;
    boolean cancelled = false;
    boolean calendarKilled = false;
    private final String calendarPackage;

    CalendarForegroundChecker(final AbstractActionBarActivity activity) {
        super();
        this.activity = activity;
        this.calendarPackage = "com.android.calendar";
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CalendarForegroundTask(this));
    }

    /**
     * calendarKilled is set only if the kill call returns; failures are swallowed.
     */
    final void killCalendarProcess() {
        try {
            final ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.killBackgroundProcesses(calendarPackage);
            this.calendarKilled = true;
        } catch (Exception ign) {
        }
    }
}
