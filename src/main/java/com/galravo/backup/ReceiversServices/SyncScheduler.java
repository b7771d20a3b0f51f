/*
 * Combines a BackupQueue of intents with one timer start time. schedule queues an intent and
 * restarts the timer, isSuspended says whether a run must still wait for Wi-Fi, and buildIntent
 * gives what to run next. The timer fields are guarded by the object's lock.
 */
package com.galravo.backup.ReceiversServices;

import android.content.Intent;
import android.os.SystemClock;

import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.BackupQueue;
import com.galravo.backup.utils.BackupUtils;

/**
 * The timer of the sync that is to run again later: an interrupted run is scheduled here and waits
 * for Wi-Fi, at most wifiWaitDelay ms (the server's wifi_wait_delay) after the timer started. Its
 * queue keeps the scheduled intents as BackupQueue does, with their expiry.
 */
public class SyncScheduler extends BackupQueue {

    /**
     * -1 while the timer is not running.
     */
    private long startedAtMs = -1;
    /**
     * With the default 0, isSuspended is always false, because elapsed time is never below 0.
     */
    private long wifiWaitDelay = 0;

    public SyncScheduler(long timeoutMs) {
        super(timeoutMs);
    }

    public synchronized void setWifiWaitDelay(long wifiWaitDelay) {
        this.wifiWaitDelay = wifiWaitDelay;
    }

    public synchronized boolean isRunning() {
        return startedAtMs != -1;
    }

    public synchronized void start() {
        // elapsedRealtime counts from boot, includes deep sleep, and does not change when the wall
        // clock is set.
        startedAtMs = SystemClock.elapsedRealtime();
    }

    public synchronized SyncScheduler restart() {
        start();
        return this;
    }

    public synchronized void cancel() {
        startedAtMs = -1;
    }

    /**
     * Stops the timer and drops every scheduled intent.
     */
    public void reset() {
        cancel();
        clear();
    }

    /**
     * Queues the intent to run later and starts the timer.
     */
    public void schedule(Intent intent) {
        // Each schedule restarts the timer, so the Wi-Fi wait runs from the latest scheduled
        // intent.
        enqueue(intent);
        start();
    }

    /**
     * The intent to run now: the scheduled one, taken off the queue, or else an auto backup.
     */
    public Intent buildIntent() {
        Intent intent = peekIntent();
        return intent != null ? intent : AutoSyncService.buildAutoSyncIntent(AppSettings.appContext, false);
    }

    public boolean isWifiConnected() {
        return BackupUtils.isWifiConnected(AppSettings.appContext);
    }

    /**
     * True while the running timer still waits for Wi-Fi.
     */
    public synchronized boolean isSuspended() {
        // Take wifiWaitDelay 60000 and a timer started 20000 ms ago with no Wi-Fi: this is true.
        // At 60000 ms, or once Wi-Fi connects, it turns false, while the timer itself keeps
        // running.
        return isRunning() && !isWifiConnected()
                && SystemClock.elapsedRealtime() - startedAtMs < wifiWaitDelay;
    }
}
