/*
 * Downloads snapshot items to local files on a background thread while reporting to a listener on
 * the thread that built it. The constructor counts selected items and binds a Handler to the
 * current thread. download or downloadTo then starts a DownloadRunnable, which walks the item map
 * and updates the counters. Each notify method calls the listener directly on the constructing
 * thread; from any other thread it posts a message with a numeric code and its arguments to the
 * handler. saveStream writes one item through a temporary file and renames it into place.
 */
package com.galravo.backup.Protocol.request;

import android.os.Handler;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.config.ConnectionException;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class Downloader {
    private final Thread thread;
    private final Handler handler;
    private final DownloadListener listener;
    final TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> itemsByType;
    final boolean shared;

    /**
     * Set by cancel and read by the worker loop and by saveStream between chunks, so a cancel
     * takes effect at the next item or chunk.
     */
    AtomicBoolean aborted = new AtomicBoolean(false);
    /**
     * Static, so it is shared by every Downloader in the process; the worker sets it while a batch
     * runs.
     */
    static AtomicBoolean running = new AtomicBoolean(false);
    int processedCount = 0;
    int failedCount = 0;
    int totalCount = 0;

    public Downloader(DownloadListener listener, SnapShotItem2 snapItem){
        this(listener, wrapSingle(snapItem), false);
    }

    /**
     * Puts a single item under the NoGroup key, so a single-item download goes through the same
     * map walk as a batch.
     */
    private static TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> wrapSingle(
            SnapShotItem2 snapshotItem) {
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> map =
                new TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>>();
        Vector<SnapShotItem2> vector = new Vector<SnapShotItem2>(1);
        vector.add(snapshotItem);
        map.put(SnapShotGroups.NoGroup.getInstance(), vector);
        return map;
    }

    final void notifyStarted() {
        // Message codes used by these methods: 0 started, 1 item progress, 2 item stored, 3 done,
        // 4 progress, 5 range; arguments travel as an Object array.
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(0, new Object[0]).sendToTarget();
        } else if (listener != null) {
            listener.onStarted(this);
        }
    }

    public int getTotal(){
        return totalCount;
    }
    public int getProcessed(){
        return processedCount + failedCount;
    }

    final void notifyProgress(int processed, int remaining) {
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(4, new Object[] {
                    processed, remaining
            }).sendToTarget();
        } else if (listener != null) {
            listener.onProgress(this, processed, remaining);
        }
    }

    void notifyItemProgress(SnapShotItem2 snapItem, long trans) {
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(1, new Object[] {
                    snapItem, trans
            }).sendToTarget();
        } else if (listener != null) {
            listener.onItemProgress(this, snapItem, trans);
        }
    }

    void notifyItemStored(SnapShotItem2 snapItem, File file) {
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(2, new Object[] {
                    snapItem, file
            }).sendToTarget();
        } else if (listener != null) {
            listener.onItemStored(this, snapItem, file);
        }
    }

    void notifyDone(int total) {
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(3, new Object[] {
                    total
            }).sendToTarget();
        } else if (listener != null) {
            listener.onDone(this, total);
        }
    }

    void notifyRange(int loaded, int total) {
        if (Thread.currentThread() != thread) {
            handler.obtainMessage(5, new Object[] {
                    loaded, total
            }).sendToTarget();
        } else if (listener != null) {
            listener.onRange(loaded, total);
        }
    }

    public Downloader(DownloadListener listener, TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> snapShot, boolean shared) {
       this.listener = listener;
       this.itemsByType = snapShot;

        //Count the number of snapItems to download, basing as a condition on local selection
        Iterator<Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>>> i = snapShot.entrySet().iterator();
        // Only selected items are counted, so 3 selected of 5 gives totalCount 3; downloadTo later
        // overrides this with 1.
        while (i.hasNext()) {
            for (SnapShotItem2 snapItem : i.next().getValue()) {
                if (snapItem.isSelected()) {
                    totalCount++;
                }
            }
        }
        this.thread = Thread.currentThread();
        // new Handler(Callback) binds to this thread's Looper, so the constructor must run on a
        // thread that has one; notify calls from other threads are posted back here.
        this.handler = new Handler(new ManagerMessageHandler(this));
        this.shared = shared;
    }

    public void downloadTo(File tagetDir){
        // The total is forced to 1 for a download into a chosen directory, whatever the selection
        // count was.
        totalCount = 1;
        startThread(false, tagetDir);
    }

    public void download(boolean shared){
        startThread(shared, null);
    }

    /**
     * The shared argument goes to the runnable only; the owner's shared field keeps the value from
     * the constructor.
     */
    private void startThread(boolean shared, File tagetDir){
        Thread thread = new Thread(new DownloadRunnable(this, tagetDir, shared));
        thread.start();
    }

    // Writes the stream to the temporary file, checks its size and renames it to the target file
    final void saveStream(File[] files, SnapShotItem2 snapItem, InputStream stream) throws Exception {
        // files[0] is the final path and files[1] the temporary one; both must be present.
        if (files == null || files.length < 2) {
            throw new IOException("Invalid or insufficient file paths");
        }
        if (files[0] == null || files[1] == null) {
            throw new IOException("File paths can't be null");
        }
        FileOutputStream output = new FileOutputStream(files[1]);
        byte[] buffer = new byte[BackupUtils.chooseCacheSize(AppSettings.protocol.getMinChunkSize(),
                AppSettings.protocol.getMaxChunkSize())];
        try {
            long loaded = 0L;
            long declared = snapItem.getSize();
            while (true) {
                int read = stream.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                // Checked after each read, so a cancel stops the copy within one chunk and throws
                // ConnectionException, which is rethrown unchanged.
                if (aborted.get()) {
                    throw new ConnectionException("Aborted by user");
                }
                if (loaded > declared) {
                    throw new Exception("Inconsistent size downloaded: " + loaded + " bytes instead of declared: " + snapItem.getSize());
                }
                output.write(buffer, 0, read);
                loaded += (long) read;
                notifyItemProgress(snapItem, loaded);
            }
            // Example: if 1000 bytes are declared but the stream ends after 800, this throws, the
            // rename is skipped and the temporary file is deleted in finally.
            if (loaded < declared) {
                throw new Exception("Inconsistent size downloaded: " + loaded + " bytes instead of declared: " + snapItem.getSize());
            }
            if (!files[1].renameTo(files[0])) {
                throw new IOException("Unable to rename file to " + files[0]);
            }
            AppLog.logMessage(Level.INFO, "Stored file: " + files[0].getAbsolutePath());
            notifyItemStored(snapItem, files[0]);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("" + e);
        } finally {
            // Runs on every path; after a successful rename the temporary path no longer exists,
            // so only a failed write leaves a file to delete.
            output.close();
            if (files[1].exists()) {
                files[1].delete();
            }
        }
    }

    public interface DownloadListener {
        void onStarted(Downloader downloader);

        void onProgress(Downloader downloader, int processedCount, int remainingCount);

        void onItemProgress(Downloader downloader, SnapShotItem2 snapItem, long bytesLoaded);

        void onItemStored(Downloader downloader, SnapShotItem2 snapItem, File localFile);

        void onDone(Downloader downloader, int totalCount);

        void onRange(int downloadedCount, int totalCount);
    }

    public void cancel() {
        aborted.set(true);
    }
}
