/*
 * Loads a snapshot item's thumbnail into an ImageView on a background task, and tags the view with
 * its task, so only the task for the item currently shown may update it. Builder sets options and
 * starts the task. onPreExecute cancels an older task for a different item, or this one when the
 * same item is already loading, and shows a default icon and a video marker. doInBackground tries
 * the snapshot cache, then a ThumbnailRequest whose ThumbnailCallback fills and caches the bitmap.
 * onPostExecute shows the bitmap or a type icon and, while the thumbnail is still pending,
 * schedules a status poll each second on a shared timer.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.Albums.AlbumPhoto;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.Protocol.request.ThumbnailRequest;
import com.galravo.backup.Protocol.request.TaskStatus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.logging.Level;

public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private static int busyCounter = 0;
    /**
     * One static timer runs every status poll on its single thread; cancelAll replaces it.
     */
    private static Timer timer = new Timer("GetItemsTimer");
    final Context context;
    private CompletionCallback completionCallback = null;
    /**
     * Shown while loading on a first run, and returned by getPlaceholderResId for unknown types.
     */
    private int defaultResId = R.drawable.ico_file;
    private int height;
    final SnapShotItem2 item;
    /**
     * Optional second view that shows the transcode marker for videos and is hidden otherwise.
     */
    private WeakReference<ImageView> placeholderView;
    /**
     * Set only through Builder for restarts; onPreExecute reads it and then clears it.
     */
    private boolean reused;
    private ImageView.ScaleType scaleType;
    final String snapshotId;
    private boolean useDefaultIcon;
    /**
     * Weak so a pending task does not hold the view; each stage first checks the view still exists
     * and still carries a task for the same item.
     */
    final WeakReference<ImageView> viewRef;
    private int width;

    public static void cancelAll() {
        // A cancelled Timer accepts no more tasks, so all pending polls are dropped and a new
        // timer takes their place.
        timer.cancel();
        timer.purge();
        timer = new Timer("GetItemsTimer");
    }

    public static class Builder {
        private final ThumbnailLoadTask task;

        /**
         * Copies view, ids, item, size, default icon, placeholder, scale type and default-icon
         * choice from an existing task; the completion callback and reused flag are not copied.
         */
        Builder(ThumbnailLoadTask thumbnailLoadTask) {
            this(thumbnailLoadTask.context, thumbnailLoadTask.viewRef.get(), thumbnailLoadTask.snapshotId, thumbnailLoadTask.item);
            setDefaultResId(thumbnailLoadTask.defaultResId);
            setWidth(thumbnailLoadTask.width);
            setHeight(thumbnailLoadTask.height);
            // The placeholder is copied only when the source had one, so the copy does not wrap a
            // null reference.
            if (thumbnailLoadTask.placeholderView != null) {
                setPlaceholderView(thumbnailLoadTask.placeholderView.get());
            }
            setScaleType(thumbnailLoadTask.scaleType);
            setUseDefaultIcon(thumbnailLoadTask.useDefaultIcon);
        }

        public Builder(Context context, ImageView imageView, String str, SnapShotItem2 snapShotItem2) {
            this.task = new ThumbnailLoadTask(context, imageView, str, snapShotItem2);
        }

        public Builder(Context context, ImageView imageView, AlbumPhoto albumPhoto) {
            this(context, imageView, albumPhoto.getSnapshotId(), new SnapShotItem2(albumPhoto));
            // Album photos turn off the type icon, so when no bitmap arrives the view keeps the
            // default icon set in onPreExecute.
            setUseDefaultIcon(false);
        }

        Builder setReused(boolean z) {
            this.task.reused = z;
            return this;
        }

        public Builder setWidth(int i) {
            this.task.width = i;
            return this;
        }

        public Builder setHeight(int i) {
            this.task.height = i;
            return this;
        }

        private Builder setUseDefaultIcon(boolean z) {
            this.task.useDefaultIcon = z;
            return this;
        }

        public Builder setDefaultResId(int i) {
            this.task.defaultResId = i;
            return this;
        }

        public Builder setPlaceholderView(ImageView imageView) {
            this.task.placeholderView = new WeakReference<>(imageView);
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.task.scaleType = scaleType;
            return this;
        }

        /**
         * An exception thrown by AsyncTask.execute is logged and the task cancelled instead of
         * reaching the caller.
         */
        public void execute() {
            try {
                this.task.execute(new Void[0]);
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to execute async bitmap work", e);
                this.task.cancel(true);
            }
        }

        public Builder setCompletionCallback(CompletionCallback completionCallback) {
            this.task.completionCallback = completionCallback;
            return this;
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Two tasks match when they load the same item id from the same snapshot id; null and other
     * types never match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof ThumbnailLoadTask)) {
            ThumbnailLoadTask thumbnailLoadTask = (ThumbnailLoadTask) obj;
            if (this.snapshotId.equals(thumbnailLoadTask.snapshotId) && this.item.getId().equals(thumbnailLoadTask.item.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        ImageView imageView = this.viewRef.get();
        WeakReference<ImageView> weakReference = this.placeholderView;
        ImageView imageView2 = weakReference != null ? weakReference.get() : null;
        try {
            // A tag of another type throws ClassCastException here, which the catch below logs
            // before loading continues.
            ThumbnailLoadTask thumbnailLoadTask = (ThumbnailLoadTask) imageView.getTag();
            // The clash check applies only to first runs; a reused restart always takes the view
            // over.
            if (imageView.getTag() != null && !this.reused) {
                if (!equals(thumbnailLoadTask)) {
                    // A different item's unfinished task is cancelled so its late result cannot
                    // overwrite this view.
                    if (thumbnailLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                        thumbnailLoadTask.cancel(true);
                    }
                } else {
                    // The same item is already loading into this view, so this duplicate cancels
                    // itself and leaves the tag and image alone.
                    cancel(true);
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Processing cloudBitmapTask result with exception", e);
        }
        if (!this.reused) {
            if (imageView2 != null) {
                // The marker shows for a video unless both transcode and thumbnail have FAILED;
                // its image comes from the transcode status.
                if (this.item.getContentType() == DBconstans.ContentType.Video_File && (this.item.getTranscodeStatus() != TaskStatus.FAILED || this.item.getThumbnailStatus() != TaskStatus.FAILED)) {
                    imageView2.setVisibility(0);
                    imageView2.setImageResource(this.item.getTranscodeStatus().videoMarkerResourceId);
                } else {
                    imageView2.setVisibility(4);
                }
            }
            // Only a first run resets the image; a reused restart keeps what the view already
            // shows.
            imageView.setImageResource(this.defaultResId);
        }
        // Claims the view; later stages and the poller check this tag to see whether this task
        // still owns it.
        imageView.setTag(this);
        // Cleared so the restart flag affects only this one run.
        this.reused = false;
    }

    private ThumbnailLoadTask(Context context, ImageView imageView, String str, SnapShotItem2 snapShotItem2) {
        this.useDefaultIcon = true;
        // Thumbnail requests ask for 128 by 128 unless the builder sets another size.
        this.width = 128;
        this.height = 128;
        this.reused = false;
        this.scaleType = null;
        if (snapShotItem2.getTranscodeStatus() == TaskStatus.BUSY || snapShotItem2.getThumbnailStatus() == TaskStatus.BUSY) {
            busyCounter = (busyCounter + 1000) % 1000;
        }
        this.context = context;
        this.viewRef = new WeakReference<>(imageView);
        this.snapshotId = str;
        this.item = snapShotItem2;
    }

    @Override // android.os.AsyncTask
    protected Bitmap doInBackground(Void... voidArr) {
        // A task cancelled before it starts returns null, and AsyncTask then skips onPostExecute.
        if (isCancelled()) {
            AppLog.logMessage(Level.WARNING, "Thumb loading task was canceled");
            return null;
        } else if (this.item.getThumbnailStatus() != TaskStatus.COMPLETE) {
            // Nothing is fetched until the server reports the thumbnail as COMPLETE; onPostExecute
            // then decides whether to poll.
            return null;
        } else {
            final Bitmap[] bitmapArr = new Bitmap[1];
            // Cache reads are serialized across all load tasks by the class lock.
            synchronized (ThumbnailLoadTask.class) {
                bitmapArr[0] = SnapshotCache.getInstance(this.context).loadThumbnail(this.snapshotId, this.item.getId());
                if (bitmapArr[0] != null) {
                    return bitmapArr[0];
                }
            }
            if (bitmapArr[0] == null && this.item.getThumbnailStatus() == TaskStatus.COMPLETE) {
                try {
                    // The callback writes into bitmapArr, so the returned slot holds a bitmap only
                    // if it was filled by the time startAsync(false) returns.
                    new ThumbnailRequest(new ThumbnailCallback(this, bitmapArr), this.snapshotId, this.item.getId(), this.width, this.height).startAsync(false);
                } catch (Exception e) {
                    AppLog.logWithThrowable(Level.SEVERE, "Catching exception here!", e);
                }
            }
            // Null when the request failed, aborted or gave no bitmap.
            return bitmapArr[0];
        }
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView;
        // If the view is gone or now tagged with a task for another item, the result is dropped;
        // an older task for the same item still passes.
        if (this.viewRef.get() == null || !equals((ThumbnailLoadTask) this.viewRef.get().getTag())) {
            cancel(true);
            return;
        }
        WeakReference<ImageView> weakReference = this.placeholderView;
        if (weakReference != null) {
            imageView = weakReference.get();
        } else {
            imageView = null;
        }
        ImageView imageView3 = this.viewRef.get();
        if (imageView != null) {
            // Same marker rule as onPreExecute, reapplied with the item's latest statuses.
            if (this.item.getContentType() == DBconstans.ContentType.Video_File && (this.item.getThumbnailStatus() != TaskStatus.FAILED || this.item.getTranscodeStatus() != TaskStatus.FAILED)) {
                imageView.setVisibility(0);
                imageView.setImageResource(this.item.getTranscodeStatus().videoMarkerResourceId);
            } else {
                imageView.setVisibility(4);
            }
        }
        if (imageView3 != null) {
            if (bitmap != null) {
                imageView3.setImageBitmap(bitmap);
                CompletionCallback completionCallback = this.completionCallback;
                if (completionCallback != null) {
                    // The callback runs after the bitmap is set and before the scale type is
                    // changed.
                    completionCallback.onComplete();
                }
                ImageView.ScaleType scaleType = this.scaleType;
                if (scaleType != null) {
                    imageView3.setScaleType(scaleType);
                }
            } else if (this.useDefaultIcon) {
                // With no bitmap, the view gets an icon chosen by content type and statuses.
                imageView3.setImageResource(getPlaceholderResId(this.item));
            }
        }
        // Polling starts when a COMPLETE thumbnail produced no bitmap, or either status is BUSY;
        // for example, transcode BUSY with a bitmap shown still polls.
        if (this.item.getThumbnailStatus() == TaskStatus.COMPLETE && bitmap == null || this.item.getTranscodeStatus() == TaskStatus.BUSY || this.item.getThumbnailStatus() == TaskStatus.BUSY) {
            // Created on the thread running onPostExecute, so the poller can post the restart back
            // to that thread.
            Handler handler = new Handler();
            // First poll runs at once, then every 1000 ms until the poll task cancels itself or
            // cancelAll runs.
            timer.schedule(new ThumbnailStatusPollTask(this, handler), 0L, 1000L);
        }
    }

    /**
     * Returns false when the tag is not a load task (the cast throws first, leaving the tag set)
     * or is null (the tag is cleared, then cancel throws).
     */
    private static boolean cancelPending(ImageView imageView) {
        try {
            ThumbnailLoadTask thumbnailLoadTask = (ThumbnailLoadTask) imageView.getTag();
            // Clearing the tag also makes that task's onPostExecute and its poller see the view as
            // no longer theirs.
            imageView.setTag(null);
            thumbnailLoadTask.cancel(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setResource(ImageView imageView, int i) {
        if (imageView == null) {
            return;
        }
        // Any pending load is cancelled first so its late result cannot replace the image set
        // here.
        cancelPending(imageView);
        imageView.setImageResource(i);
    }

    public static void setBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }
        // As in setResource, the pending load is detached before the bitmap is set.
        cancelPending(imageView);
        imageView.setImageBitmap(bitmap);
    }

    private int getPlaceholderResId(SnapShotItem2 snapShotItem2) {
        if (this.item == null) {
            return this.defaultResId;
        }
        // A missing content type falls back to File and so gets the default icon.
        DBconstans.ContentType contentType = snapShotItem2.getContentType() == null ? DBconstans.ContentType.File : snapShotItem2.getContentType();
        switch (contentType) {
            case Audio_File:
                return R.drawable.ico_ext_audio;
            case Video_File:
                // A video whose transcode or thumbnail is usable keeps the plain video icon
                switch (snapShotItem2.getTranscodeStatus()) {
                    case COMPLETE:
                    case BUSY:
                        return R.drawable.ico_ext_video;
                    default:
                        switch (snapShotItem2.getThumbnailStatus()) {
                            case COMPLETE:
                            case BUSY:
                                return R.drawable.ico_ext_video;
                            default:
                                // Reached only when neither status is COMPLETE or BUSY, for
                                // example both FAILED.
                                return R.drawable.ico_blank_video_thumb_damaged;
                        }
                }
            case Image_File:
                return R.drawable.ico_ext_image;
            default:
                return this.defaultResId;
        }
    }
}
