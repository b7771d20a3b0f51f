/*
 * Loads MediaStore thumbnails for images and videos into ImageViews on AsyncTasks and keeps them
 * in a map of soft references under keys the caller chooses. getThumbnail returns a cached bitmap
 * directly. Otherwise it cancels the task the ImageView already holds, shows a default bitmap
 * inside an AsyncDrawable that links the view to a new ThumbnailTask, and starts that task. The
 * task looks for a stored thumbnail file, falls back to the platform micro thumbnail, may rotate
 * image results, and caches whatever bitmap it gets. On completion it sets the bitmap only if the
 * view still points at that task, then shows or hides the optional container. Access to the map is
 * synchronized on the map itself.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.utils.BackupUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.logging.Level;

public class ThumbnailCache {
    private Activity activity;
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; entries whose bitmap was
     * reclaimed are removed later, in getThumbnail.
     */
    private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public ThumbnailCache(Activity activity) {
        this.activity = activity;
    }

    /**
     * The default resource is decoded as a Bitmap, and when decodeResource returns null, as it
     * does for non-bitmap drawables, it is converted from its Drawable; if both fail the
     * placeholder has no bitmap. Arguments reach the task as strings because its parameter type is
     * String.
     */
    private void loadInto(String key, long id, ImageView image, ImageView container, int defaultResourceId, boolean isVideo, int exifRotation) {
        if (cancelPendingTask(key, image)) {
            Bitmap defaultBitmap = null;
            try {
                defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), defaultResourceId);
                if (defaultBitmap == null) {
                    defaultBitmap = BackupUtils.drawableToBitmap(activity.getResources().getDrawable(defaultResourceId));
                }
            } catch (Exception e) { /* Ignore that, just not to show the default thumbnail */ }


            final ThumbnailTask task = new ThumbnailTask(image, container);
            // The AsyncDrawable is set before execute, so getTask can find this task from the
            // view, and a later call for the same view can cancel it.
            image.setImageDrawable(new AsyncDrawable(activity.getResources(), defaultBitmap, task));
            task.execute(new String[]{key, "" + id, Boolean.toString(isVideo), Integer.toString(exifRotation)});
        }
    }

    public void clear() {
        try {
            synchronized (cache) {
                cache.clear();
            }
        } catch (Exception e) {
        }
    }

    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak references, so a pending task does not keep views alive after they are discarded.
         */
        private final WeakReference<ImageView> imageViewRef;
        private final WeakReference<ImageView> containerRef;
        private String key;
        private long id;
        private boolean isVideo = false;
        private int rotation = 0;

        public ThumbnailTask(ImageView imageView, ImageView container) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            containerRef = new WeakReference<ImageView>(container);
        }

        /**
         * Finds the thumbnail rows whose image or video id column equals id, takes the first by
         * _id, and decodes the file at its DATA path through BackupUtils.decodeSampledBitmap with
         * 16384. Returns null when there is no row, the path is empty or anything throws; the
         * cursor is closed in every case.
         */
        private Bitmap queryThumbnail(ContentResolver cr, long id, boolean isVideo) {
            Bitmap bitmap = null;
            Cursor cursor = null;
            try {
                Uri baseUri = isVideo ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                String orderBy = "_id ASC";
                String imageIdColumn = isVideo ? MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID;
                cursor = cr.query(baseUri, null, imageIdColumn + '=' + id, null, orderBy);
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    if (path != null && path.length() > 0) {
                        bitmap = BackupUtils.decodeSampledBitmap(16384, Uri.parse("file://" + path), cr);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            key = args[0];
            id = Long.parseLong(args[1]);
            isVideo = Boolean.parseBoolean(args[2]);
            rotation = Integer.parseInt(args[3]);

            Bitmap bm = null;
            try {
                ContentResolver cr = activity.getContentResolver();

                if (!isCancelled() && imageViewRef.get() != null) {
                    if (isVideo) {
                        bm = queryThumbnail(cr, id, true);
                        if (bm == null) {
                            // rotation is not applied for videos
                            bm = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        }
                    } else {
                        // Rotation applies to thumbnail files, and to the platform thumbnail only
                        // below API 29. With rotation 90 on API 30, a fallback thumbnail stays
                        // unrotated, while one from queryThumbnail is rotated.
                        boolean useOriginalImage = true;
                        bm = queryThumbnail(cr, id, false);
                        if (bm == null) {
                            bm = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                            // platform thumbnails are not rotated on API 29 and above
                            useOriginalImage = Build.VERSION.SDK_INT < 29;
                        }

                        if (rotation != 0 && useOriginalImage) {
                            bm = BackupUtils.rotateBitmap(bm, rotation);
                        }
                    }

                    // Any non-null result is cached under the caller's key, even if the view is
                    // gone before onPostExecute runs.
                    if (bm != null) {
                        synchronized (cache) {
                            cache.put(key, new SoftReference<Bitmap>(bm));
                        }
                    }
                }
            } catch (Exception e) {
                bm = null;
                AppLog.logWithThrowable(Level.SEVERE, "Unable to get thumbnail", e);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task counts as a failure, so its container is hidden.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailTask bitmapWorkerTask = getTask(imageView);
                // The view may since have been given another task, for example when a list row is
                // reused; only the task its AsyncDrawable references may set the image, though the
                // container is shown either way.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (containerRef.get() != null)
                    containerRef.get().setVisibility(View.VISIBLE);
            } else {
                if (containerRef.get() != null)
                    containerRef.get().setVisibility(View.GONE);
            }
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ThumbnailTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<ThumbnailTask>(task);
        }

        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Cancels with interruption and also asks MediaStore to cancel the thumbnail request for the
     * task's id and media type, ignoring any failure.
     */
    private boolean cancelPendingTask(String key, ImageView imageView) {
        final ThumbnailTask task = getTask(imageView);
        if (task != null) {
            task.cancel(true);
            if (task.id != -1) {
                try {
                    if (task.isVideo)
                        MediaStore.Video.Thumbnails.cancelThumbnailRequest(activity.getContentResolver(), task.id);
                    else
                        MediaStore.Images.Thumbnails.cancelThumbnailRequest(activity.getContentResolver(), task.id);
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the view is null, holds some other drawable, or the task has been
     * collected.
     */
    private ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * On a hit the bitmap is returned and the container shown, but the ImageView is not touched,
     * so the caller must set the bitmap. On a miss it returns null after starting a load that
     * fills the view later.
     */
    public Bitmap getThumbnail(String key, long id, ImageView image, ImageView container, int defaultResourceId, boolean isVideo, int rotation) {
        Bitmap result = null;
        synchronized (cache) {
            SoftReference<Bitmap> bitmapRef = cache.get(key);
            if (bitmapRef != null) {
                result = bitmapRef.get();
                // An entry whose bitmap was reclaimed is removed, so this call takes the load path
                // and refills the cache.
                if (result == null) {
                    bitmapRef.clear();
                    cache.remove(key);
                }
            }
        }
        if (result == null) {
            loadInto(key, id, image, container, defaultResourceId, isVideo, rotation);
        } else if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        return result;
    }

}
