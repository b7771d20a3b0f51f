package com.galravo.backup.DispLogic;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

/**
 * One tick of CalendarForegroundChecker, run on the UI thread: it brings this activity back over
 * the calendar app and finally kills the calendar process.
 */
class CalendarForegroundTask implements Runnable {
    final CalendarForegroundChecker checker;

    CalendarForegroundTask(final CalendarForegroundChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        // Ticks already queued when the checker was cancelled do nothing.
        if (checker.cancelled) return;
        try {
            // check calendar service is on
            if (!AppSettings.calendarHelper.isReady())
                AppSettings.calendarHelper.refreshCalendarState();
            // check if calendar is top-most or hidden
            checker.calendarHidden = !checker.activity.isOtherAppOnTop(checker.activity, "com.android.calendar");

            // Once retryCount has fallen to 35 or less (at least 15 ticks after its start of 50),
            // API 21+ treats the calendar as hidden whenever the helper is available.
            if (AppSettings.calendarHelper.isReady() && Build.VERSION.SDK_INT >= 21 && checker.retryCount <= 35)
                checker.calendarHidden = true;

            // if calendar is available and hidden, bring UI to front
            if ((AppSettings.calendarHelper.isReady() && checker.calendarHidden && !checker.bringingToFront)
                    || (!AppSettings.calendarHelper.isReady() && checker.calendarHidden && !checker.bringingToFront && checker.retryCount <= 25))
            {
                final Intent intent = (Intent) checker.activity.getIntent().clone();
                // CLEAR_TOP with SINGLE_TOP reuses the running instance instead of stacking a new
                // one; the clone keeps the launch extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(checker.activity, checker.activity.getClass());
                final PendingIntent pendingIntent = PendingIntent.getActivity(AppSettings.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent.send();
                // Returns without decrementing; the next tick checks whether the calendar is still
                // on top.
                checker.bringingToFront = true;
                return;
            } else if (checker.bringingToFront) {
                // Calendar still on top after a bring-to-front: kill it. Otherwise clear the flag
                // so another attempt can run.
                if (!checker.calendarHidden)
                    checker.killCalendarProcess();
                else
                    checker.bringingToFront = false;
            }

            // Stops when retries run out or the calendar stays on top after a bring-to-front; the
            // calendar is killed at most once.
            if (checker.retryCount <= 0 || (checker.calendarHidden == false && checker.bringingToFront)) {
                checker.cancelled = true;
                checker.cancel();
                if (!checker.calendarKilled)
                    checker.killCalendarProcess();
            } else
                checker.retryCount--;
        } catch (Exception e) {
            // An exception skips the decrement, so that tick does not use up a retry.
            AppLog.logWithThrowable(Level.SEVERE, "Unable to bring app foreground.", e);
        }
    }
}
