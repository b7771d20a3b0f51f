/*
 * Receives a downloaded item's stream and stores it through the owning job. read records the size
 * the stream reports, saves the stream into the given files, and counts the success on both the
 * owner and the failure counter. A connection error is dropped silently once the owner has been
 * aborted and is rethrown otherwise. Any other error is logged and rethrown as an HttpException.
 */
package com.galravo.backup.Protocol.request;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.Protocol.FailureCounter;
import com.galravo.backup.config.ConnectionException;
import com.galravo.backup.config.HttpException;

class DownloadStreamCallback implements ItemRequest.StreamReader {
    final DownloadRunnable job;
    final SnapShotItem2 item;
    final File[] files;
    final FailureCounter downloader;

    DownloadStreamCallback(DownloadRunnable job, SnapShotItem2 item, File[] files, FailureCounter downloader) {
        this.job = job;
        this.item = item;
        this.files = files;
        this.downloader = downloader;
    }

    @Override
    public void read(InputStream inputStream, long size) throws Exception {
        try {
            // A size of -1 leaves the item's existing size unchanged.
            if (size != -1) {
                item.setSize(size);
            }
            job.owner.saveStream(files, item, inputStream);
            // The counters move only after saveStream returns, so a failed save is never counted
            // as processed.
            ++job.owner.processedCount;
            downloader.countSuccess();
        } catch (ConnectionException ex) {
            if (!job.owner.aborted.get()) {
                AppLog.logWithThrowable(Level.WARNING, "Error occurred while downloading: " + item, ex);
                throw ex;
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING, "Error occurred while downloading: " + item, ex);
            throw new HttpException("Error occurred while downloading: " + item);
        }
    }
}
