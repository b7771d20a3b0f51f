/*
 * Receives the outcome of a thumbnail request made by a load task. On success it writes the bitmap
 * into slot 0 of the one-element array shared with that task, which the task returns from
 * doInBackground. A non-null bitmap is also compressed to JPEG and stored in the snapshot cache
 * under the task's snapshot id and item id. Errors and aborts are only logged and leave the slot
 * untouched.
 */
package com.galravo.backup.DispLogic;

import android.graphics.Bitmap;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.ThumbnailRequest;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

class ThumbnailCallback implements AsyncRequest.RequestListener<ThumbnailRequest> {
    final ThumbnailLoadTask task;
    /**
     * One-element array owned by the load task; writing slot 0 is how the bitmap reaches the task,
     * which reads it after startAsync returns.
     */
    final Bitmap[] result;

    ThumbnailCallback(ThumbnailLoadTask thumbnailLoadTask, Bitmap[] bArr) {
        this.task = thumbnailLoadTask;
        this.result = bArr;
    }

    @Override // com.galravo.backup.Protocol.AsyncRequest.RequestListener
    public void onSuccess(ThumbnailRequest thumbnailRequest) {
        result[0] = thumbnailRequest.getThumbnail();
        // A null thumbnail is still written to the slot but nothing is cached.
        if (result[0] != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 75; the cached bytes are what later loads read back before making a
            // new request.
            result[0].compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
            SnapshotCache.getInstance(task.context).saveThumbnail(task.snapshotId, task.item.getId(), byteArrayOutputStream.toByteArray());
        }
    }

    @Override // com.galravo.backup.Protocol.AsyncRequest.RequestListener
    public void onError(ThumbnailRequest thumbnailRequest, Exception exc) {
        AppLog.logWithThrowable(Level.WARNING, "Unable to load item thumbnail snapshotID " + task.snapshotId + " itemId " + task.item.getId(), exc);
    }

    @Override // com.galravo.backup.Protocol.AsyncRequest.RequestListener
    public void onAbort(ThumbnailRequest thumbnailRequest) {
        AppLog.logMessage(Level.WARNING, "Loading bitmap snapshotID " + task.snapshotId + " itemId " + task.item.getId() + " has been aborted");
    }

    @Override // com.galravo.backup.Protocol.AsyncRequest.RequestListener
    public void onStart(ThumbnailRequest thumbnailRequest) {
        //Nothing to report
    }
}
