/*
 * Fetches an image for a snapshot and item and sets it on an ImageView off the UI thread. load
 * answers from the memory cache at once; otherwise it tags the view with a LoadTask and runs it on
 * a shared pool. The task waits while paused, reads the disk file or downloads through
 * ItemRequest, queues a disk write, decodes with downsampling, caches the drawable and posts it to
 * the main thread. The view gets it only if it is still tagged with that task, so release or a
 * newer load drops late results. Until addImageCache runs, both caches are skipped; after close,
 * disk writes are refused.
 */
package com.galravo.backup.utils.ui.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.ItemRequest;
import com.galravo.backup.utils.ui.drawable.RecyclingDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

/**
 * Loads a cloud image (snapshot id + item id) from the server into an ImageView, scaled down to
 * the size given, through a memory cache kept across configuration changes and a disk cache.
 * The listener gets the image's key with the favourite flag the server sent with it.
 */
public class ImageLoader {

	/**
	 * View tag id holding a view's pending LoadTask; ImageViewUtils.release reads the same id.
	 */
	static final int TAG_LOAD = R.id.imageView;
	/**
	 * Static, so every loader shares two worker threads: at most two loads run at once and the
	 * rest queue.
	 */
	private static final ExecutorService loadExecutor = Executors.newFixedThreadPool(2);

	private final Context context;
	private final int imageSize;
	/**
	 * Runs the last step on the UI thread, the only thread allowed to touch the view.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread, so disk writes run in the order submitted, which flush relies on.
	 */
	private final ExecutorService diskExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Null until addImageCache runs, then the same object that the RetainFragment holds.
	 */
	private LruCache<ImageKey, Entry> memoryCache;
	private File diskCacheDir;
	private boolean fadeIn = true;
	/**
	 * Read and written only while holding pauseLock.
	 */
	private boolean paused = false;
	private final Object pauseLock = new Object();

	public ImageLoader(Context context, int imageSize) {
		// Keeps the application context, so the loader holds no reference to an activity.
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	/**
	 * Keys an image by its snapshot and item; the favourite flag is null until the server has
	 * answered for the image.
	 */
	public static class ImageKey {
		private final String snapshotId;
		private final String itemId;
		/**
		 * Left out of equals and hashCode, so a key with the flag set matches one without; only
		 * report sets it, and only on a copy.
		 */
		private Boolean favorite = null;

		public ImageKey(String snapshotId, String itemId) {
			this.snapshotId = snapshotId;
			this.itemId = itemId;
		}

		public String getId() {
			return itemId;
		}

		public Boolean getFavorite() {
			return favorite;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ImageKey)) return false;
			ImageKey k = (ImageKey) o;
			// String.valueOf turns a null id into "null", so null ids compare without throwing and
			// equal a literal "null" id.
			return String.valueOf(snapshotId).equals(String.valueOf(k.snapshotId)) && String.valueOf(itemId).equals(String.valueOf(k.itemId));
		}

		@Override
		public int hashCode() {
			return String.valueOf(snapshotId).hashCode() * 31 + String.valueOf(itemId).hashCode();
		}
	}

	public static class CacheParams {
		final File diskCacheDir;
		/**
		 * Share of the maximum heap given to the memory cache; 0.1 by default.
		 */
		float memCacheSizePercent = 0.1f;

		public CacheParams(Context context, String uniqueName) {
			// The directory's name also forms the retain fragment's tag in addImageCache.
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}

	/**
	 * Keeps the favourite flag beside the drawable, so a memory hit can report it without asking
	 * the server.
	 */
	private static class Entry {
		final RecyclingDrawable drawable;
		final Boolean favorite;

		Entry(RecyclingDrawable drawable, Boolean favorite) {
			this.drawable = drawable;
			this.favorite = favorite;
		}
	}

	/**
	 * Holds the memory cache while the activity is recreated.
	 */
	public static class RetainFragment extends Fragment {
		LruCache<ImageKey, Entry> cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment, and with it the cache field, alive across activity recreation.
			setRetainInstance(true);
		}
	}

	public void addImageCache(FragmentManager fm, CacheParams params) {
		// Tag built from the directory name, so loaders given the same uniqueName share one
		// retained cache.
		String tag = "ImageLoader:" + params.diskCacheDir.getName();
		RetainFragment retain = (RetainFragment) fm.findFragmentByTag(tag);
		if (retain == null) {
			retain = new RetainFragment();
			fm.beginTransaction().add(retain, tag).commitAllowingStateLoss();
		}
		// A retained fragment already has its cache; one is built only for a new fragment.
		if (retain.cache == null) {
			// Capacity in KB. Example: 0.1 of a 64 MB heap is 6,710,886.4 bytes; divided by 1024
			// and rounded, that gives 6554.
			int maxKb = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
			retain.cache = new LruCache<ImageKey, Entry>(maxKb) {
				@Override
				protected int sizeOf(ImageKey key, Entry value) {
					Bitmap b = value.drawable.getBitmap();
					// Size in KB, at least 1: a 100 x 100 ARGB_8888 bitmap has 40,000 bytes and
					// counts as 39; a missing bitmap counts as 1.
					return b == null ? 1 : Math.max(1, b.getByteCount() / 1024);
				}

				@Override
				protected void entryRemoved(boolean evicted, ImageKey key, Entry oldValue, Entry newValue) {
					// LruCache calls this on eviction, removal and replacement alike; it undoes
					// the setCached(true) done before each put.
					oldValue.drawable.setCached(false);
				}
			};
		}
		memoryCache = retain.cache;
		diskCacheDir = params.diskCacheDir;
		// Creates the directory if it is not there yet.
		diskCacheDir.mkdirs();
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * Resuming wakes every task blocked in run; pausing holds back only tasks that have not yet
	 * passed their wait loop.
	 */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) pauseLock.notifyAll();
		}
	}

	/**
	 * Waits until the disk writes queued so far are done.
	 */
	public void flush() {
		// The empty task finishes only after every write queued before it, and get blocks until
		// then; after close the submit is refused and the exception is logged.
		try {
			diskExecutor.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING, "image cache flush failed", e);
		}
	}

	/**
	 * Writes out what is queued and stops the disk cache; the memory cache stays for a recreated
	 * activity.
	 */
	public void close() {
		flush();
		// flush has already waited for the queued writes; shutdown then refuses new ones.
		diskExecutor.shutdown();
		// Wakes paused tasks, so none stays blocked after close.
		setPaused(false);
	}

	public void load(ImageKey key, ImageView imageView, ImageViewUtils.LoadListener listener) {
		// Cancels any earlier load still pending on this view, such as a reused list row.
		ImageViewUtils.release(imageView);
		// A memory hit sets the drawable at once, without the fade, and reports on the calling
		// thread.
		Entry cached = memoryCache == null ? null : memoryCache.get(key);
		if (cached != null) {
			imageView.setImageDrawable(cached.drawable);
			report(key, cached.favorite, listener);
			return;
		}
		LoadTask task = new LoadTask(key, imageView, listener);
		// Tagged before the task runs, so release and the main-thread check can both find it.
		imageView.setTag(TAG_LOAD, task);
		loadExecutor.execute(task);
	}

	private void report(ImageKey key, Boolean favorite, ImageViewUtils.LoadListener listener) {
		if (listener == null) return;
		// A fresh key carries the flag, so the caller's key and the cache keys are left unchanged.
		ImageKey result = new ImageKey(key.snapshotId, key.itemId);
		result.favorite = favorite;
		listener.onLoaded(result);
	}

	private File diskFile(ImageKey key) {
		try {
			// The file name is the MD5 of "snapshotId/itemId" as 32 lowercase hex digits, two per
			// byte; if hashing fails, the hex of hashCode is used instead.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest((key.snapshotId + "/" + key.itemId).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return new File(diskCacheDir, sb.toString());
		} catch (Exception e) {
			return new File(diskCacheDir, Integer.toHexString(key.hashCode()));
		}
	}

	/**
	 * Inner class, so it uses the loader's caches, lock and executors; cancelled is volatile
	 * because cancel can run on a different thread than run.
	 */
	class LoadTask implements Runnable {
		final ImageKey key;
		final ImageView imageView;
		final ImageViewUtils.LoadListener listener;
		volatile boolean cancelled = false;

		LoadTask(ImageKey key, ImageView imageView, ImageViewUtils.LoadListener listener) {
			this.key = key;
			this.imageView = imageView;
			this.listener = listener;
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			// Loops because wait can return while still paused. cancel does not notify, so a
			// cancelled task sleeps until resumed and then returns; an interrupt ends the task
			// without loading.
			synchronized (pauseLock) {
				while (paused && !cancelled) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// Checked again after the wait, since release may have cancelled the task meanwhile.
			if (cancelled) return;
			byte[] data = null;
			Boolean favorite = null;
			// disk file: first byte the favourite flag, then the image bytes.
			final File file = diskCacheDir == null ? null : diskFile(key);
			if (file != null && file.exists()) {
				try {
					byte[] all = readAll(new FileInputStream(file));
					// A file of one byte or less is ignored and the image is downloaded again.
					// Example: a 5001-byte file gives the flag from byte 0, true only if it is 1,
					// and 5000 image bytes.
					if (all.length > 1) {
						favorite = all[0] == 1;
						data = new byte[all.length - 1];
						System.arraycopy(all, 1, data, 0, data.length);
					}
				} catch (Exception e) {
					// A read failure only logs; data stays null, so the server is asked.
					AppLog.logWithThrowable(Level.WARNING, "unable to read cached image", e);
				}
			}
			if (data == null) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				ItemRequest request = new ItemRequest(key.snapshotId, key.itemId);
				request.downloadRaw(false, new ItemRequest.StreamReader() {
					@Override
					public void read(InputStream inputStream, long contentSize) throws Exception {
						out.write(readAll(inputStream));
					}
				});
				// On failure or an empty body the task ends with no drawable and no listener call,
				// and the view keeps its tag and whatever it showed.
				if (request.getLastResult() != AsyncRequest.STATE_SUCCESS || out.size() == 0) {
					AppLog.logMessage(Level.WARNING, "image not loaded: " + key.getId());
					return;
				}
				data = out.toByteArray();
				// The flag comes from the server reply and is stored with the bytes, so a later
				// disk hit can report it.
				favorite = request.isFavorite();
				if (file != null) {
					// Copies into final locals for the anonymous writer.
					final byte[] toWrite = data;
					final boolean fav = favorite;
					try {
					diskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								FileOutputStream fos = new FileOutputStream(file);
								// Writes the layout the reader above expects: one flag byte, 1 or
								// 0, then the image bytes.
								fos.write(fav ? 1 : 0);
								fos.write(toWrite);
								fos.close();
							} catch (Exception e) {
								AppLog.logWithThrowable(Level.WARNING, "unable to cache image", e);
							}
						}
					});
					} catch (RejectedExecutionException e) {
						AppLog.logWithThrowable(Level.WARNING, "image cache closed, not cached", e);
					}
				}
			}
			Bitmap bitmap = decode(data, imageSize);
			// Nothing is cached when decoding fails or the view has already moved on.
			if (bitmap == null || cancelled) return;
			final RecyclingDrawable drawable = new RecyclingDrawable(context.getResources(), bitmap);
			final Boolean fav = favorite;
			if (memoryCache != null) {
				// Counts the cache as a holder before put, matching the decrement in entryRemoved.
				drawable.setCached(true);
				memoryCache.put(key, new Entry(drawable, fav));
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Drops the result if cancelled or if the view now belongs to another load;
					// the cache keeps the drawable either way.
					if (cancelled || imageView.getTag(TAG_LOAD) != LoadTask.this) return;
					// Clears the tag, so a later release has nothing to cancel.
					imageView.setTag(TAG_LOAD, null);
					setDrawable(imageView, drawable);
					report(key, fav, listener);
				}
			});
		}
	}

	private void setDrawable(ImageView imageView, Drawable drawable) {
		if (fadeIn) {
			// Fades in from transparent over 200 ms.
			TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			// Reads in 8 KB chunks until read returns 0 or -1, and always closes the stream, on
			// error too.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least size.
	 */
	static Bitmap decode(byte[] data, int size) {
		// The first pass reads only the dimensions.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Example: 4000 x 3000 with size 500 goes to sample 2 (2000 x 1500), then 4 (1000 x 750),
		// and stops because 3000 / 8 is 375. A size of 0 or less decodes at full size.
		if (size > 0) {
			while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) sample *= 2;
		}
		// New options, so the real decode does not keep inJustDecodeBounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
