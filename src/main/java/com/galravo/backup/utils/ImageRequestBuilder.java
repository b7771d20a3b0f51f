/*
 * Loads icons on one shared background thread, so downloads run one at a time in request order,
 * then posts each decoded bitmap to the main thread. The view's tag is set to the cache path
 * before the work is queued and checked again before display, so a reused view shows only its
 * newest icon. A file that fails to download or decode is deleted, so a later request fetches it
 * again.
 */
package com.galravo.backup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galravo.backup.AppData.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Shows an icon from a link in an ImageView, keeping a copy under a name in a cache folder: the
 * cached copy is shown when there is one, otherwise the link is fetched in the background, saved
 * and then shown.
 */
public class ImageRequestBuilder {

    /**
     * A single thread serves all instances, so one slow download delays every icon queued after
     * it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final File file;
    private final String link;

    private ImageRequestBuilder(Context context, String cacheDir, String link, String name) {
        // The name is the cache key: two links given the same name share one file, and whichever
        // was saved first is shown for both.
        this.file = new File(cacheDir, name);
        this.link = link;
    }

    public static ImageRequestBuilder create(Context context, String cacheDir, String link, String name) {
        return new ImageRequestBuilder(context, cacheDir, link, name);
    }

    public void into(final ImageView imageView) {
        // The tag is set on the calling thread before queuing, so the later check compares against
        // this view's most recent request.
        imageView.setTag(file.getPath());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                // A null bitmap means the load failed and was already logged; the view keeps what
                // it showed.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been rebound to another icon meanwhile
                        if (file.getPath().equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load() {
        try {
            if (!file.exists()) {
                // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
                // throws and the catch below removes the file.
                file.getParentFile().mkdirs();
                InputStream in = new URL(link).openStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // A read returning 0 or -1 ends the copy.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A saved file that BitmapFactory cannot decode is removed, so the next request
            // downloads it again.
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure, including one part way through the copy, deletes the file so no partial
            // copy stays cached.
            file.delete();
            AppLog.logWithThrowable(Level.WARNING, "Unable to load icon " + link, e);
            return null;
        }
    }
}
