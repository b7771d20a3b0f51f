/*
 * Holds pending backup request intents in a TimedQueue, each wrapped with the elapsed-realtime
 * moment it was queued. enqueue looks at the head entry to decide whether a new request replaces
 * it, joins behind it or is dropped. The read paths first discard heads older than the optional
 * timeout. Every insertion or removal happens inside a block synchronized on the queue object,
 * though some reads do not lock. resumeAutoSync consumes the head and either reschedules an auto
 * sync or empties the queue.
 */
package com.galravo.backup.devices;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.utils.TimedQueue;

public class BackupQueue {
    /**
     * A value of -1 disables expiry. Any other value is the age in milliseconds a head entry may
     * exceed before removeExpired drops it.
     */
    private long timeoutMs = -1;
    private TimedQueue<QueueEntry> queue = new TimedQueue<QueueEntry>();

    /**
     * Drops heads one at a time while isExpired holds, stopping at the first head that is still
     * fresh or not eligible to expire.
     */
    private void removeExpired(){
        synchronized (queue){
            while (isExpired()){
                queue.poll();
            }
        }
    }

    public void setTimeoutMs(long timeoutMs){
        this.timeoutMs = timeoutMs;
    }

    /**
     * Removes the head through poll and returns its intent, or returns null when the queue is
     * empty.
     */
    public Intent peekIntent() {
        synchronized (queue) {
            if (queue.size() > 0)
                return queue.poll().getIntent();
            else return null;
        }
    }

    public boolean isEmpty() {
        removeExpired();
        return queue.isEmpty();
    }

    public boolean hasUserRequest(){
        removeExpired();
        // True only when, after pruning, the head lacks the isFromAutoSync flag; an empty queue
        // gives false.
        return queue.size() > 0 ? !queue.peek().isFromAutoSync() : false;
    }

    public boolean isExpired (){
        // For example, with a 30000 ms timeout, an entry queued at 1000 ms and a current time of
        // 31500 ms has an age of 30500, so it is expired. With auto backup disabled, a
        // user-request head fails isValidEntry and never expires.
        return timeoutMs != -1 && queue.size() > 0 && isValidEntry(peekEntry()) && SystemClock.elapsedRealtime() - peekEntry().getQueuedAtMs() > timeoutMs;
    }

    public QueueEntry peekEntry(){
        synchronized (queue){
            if (queue.size() > 0)
                return queue.peek();
            else return null;
        }
    }

    public QueueEntry pollEntry() { synchronized (queue){
        if (queue.size() > 0)
            return queue.poll();
        else return null;
    }}

    public void clear(){
        synchronized (queue) {
            queue.clear();
        }
    }

    private boolean isValidEntry (QueueEntry entry){
        // Auto-sync entries are eligible whenever non-null. User requests are eligible only while
        // auto backup is enabled in the default settings.
        return entry != null && (AppSettings.defaultProps.isAutoBackupEnabled ||  entry.isFromAutoSync());
    }

    /**
     * The outcome depends on the head. An auto-sync head is removed when the new request is also
     * auto-sync; a new user request is added without removing the head. A user-request head is
     * replaced by a new user request, and a new auto-sync request is dropped. An empty queue just
     * takes the entry.
     */
    public void enqueue(Intent intent) {
        // Pruning first keeps an expired head from deciding the outcome.
        removeExpired();
        synchronized (queue) {
            QueueEntry entry = new QueueEntry(intent);
            boolean isFromAutoSync = entry.isFromAutoSync();
            if (queue.size() > 0) {
                if (queue.peek().isFromAutoSync()) {
                    if (isFromAutoSync) {
                        queue.poll();
                    }
                    queue.add(entry);
                } else if (!isFromAutoSync){
                    queue.poll();
                    queue.add(entry);
                }
            } else
                queue.add(entry);
        }
    }

    public BackupQueue() {
    }

    public BackupQueue(long timeoutMs) {
        setTimeoutMs(timeoutMs);
    }

    /**
     * The head is removed in every case. It leads to a sync scheduled with a delay of 1000 only
     * when it carries an auto-sync intent and auto backup is enabled; otherwise the rest of the
     * queue is cleared and false is returned.
     */
    public boolean resumeAutoSync(Context context) {
        synchronized (queue){
            QueueEntry entry = queue.size() > 0 ? queue.poll() : null;
            if (entry != null && entry.getIntent() != null && entry.isFromAutoSync() && AppSettings.defaultProps != null && AppSettings.defaultProps.isAutoBackupEnabled) {
                AutoSyncService.scheduleSyncAfter(context, 1000l);
                return true;
            } else {
                queue.clear();
                return false;
            }
        }
    }

    public DBconstans.BackupActionType getActionType(){
        if (queue.size() > 0) {
           try {
            // A missing or unknown name makes valueOf throw, and the catch turns that into null,
            // the same result as an empty queue.
            return DBconstans.BackupActionType.valueOf(queue.peek().intent.getStringExtra("EXTRA_BACKUP_ACTION_TYPE"));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Pairs an intent with SystemClock.elapsedRealtime() at creation. That clock counts from boot
     * and ignores wall-clock changes, so the age check in isExpired is not skewed by a time
     * change.
     */
    public class QueueEntry {
        Intent intent = null;
        long queuedAtMs;
        QueueEntry(Intent intent){
            this.intent = intent;
            this.queuedAtMs = SystemClock.elapsedRealtime();
        }

        public Intent getIntent() {
            return intent;
        }

        public long getQueuedAtMs() {
            return queuedAtMs;
        }

        public boolean isFromAutoSync(){
            // Requests without the isFromAutoSync extra count as user requests.
            return intent.getBooleanExtra("isFromAutoSync", false);
        }
    }

}
