/*
 * Static helpers for the backup app: bitmap rotation, sampled decoding and EXIF orientation
 * lookup; lenient number parsing; per-type connectivity checks; memory-based cache sizing; list
 * and intent inspection; and bit-flag tests. On bad input most methods catch the exception and
 * return 0, a default, null, false or an empty string instead of throwing, so callers must treat
 * those values as failure. decodeSampledBitmap uses calcSampleSize, readExifRotation uses
 * isJpegFile, and crc32 delegates to the native checksum in Crc32Jni.
 */
package com.galravo.backup.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public final class BackupUtils {

    // Returns the rotated bitmap
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        // A zero angle or a null bitmap is returned as it is, with no copy made.
        if (rotateDegree == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix m = new Matrix();
        // Once the matrix is applied, createBitmap sizes the result to the rotated bounds, so a
        // 90-degree turn of a 100x50 image yields 50x100.
        m.setRotate(rotateDegree, (float) bitmap.getWidth() / 2,
            (float) bitmap.getHeight() / 2);
        try {
            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
            // The source is recycled only when a distinct bitmap came back, so after a successful
            // rotation the caller's original reference must not be used. On OutOfMemoryError the
            // unrotated original is returned intact.
            if (bitmap != b2) {
                bitmap.recycle();
                bitmap = b2;
            }
        } catch (OutOfMemoryError ex) {
        }
        return bitmap;
    }

    /**
     * Surrounding whitespace is ignored; null, empty or non-numeric text and values beyond int
     * range all give defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
		try { return Integer.parseInt(value.trim()); }
		catch (Exception x) { return defaultValue; }
	}

	public static boolean isEmpty(final String s) {
		return s == null || s.length() < 1;
	}

	/**
	 * A leading 972 country code, with or without the plus sign, becomes a single 0, so "+97231"
	 * turns into "031". Only a match at the very start is replaced; null or empty input gives an
	 * empty string.
	 */
	public static String normalizePhone(String number) {
		if(isEmpty(number)) return "";
		return number.trim().replaceFirst("^\\+972|^972", "0");
	}

	/**
	 * Same rules as parseIntOrDefault with 0 as the fallback, so a parsed "0" and a failure cannot
	 * be told apart.
	 */
	public static int parseInt(String value) {
		try { return Integer.parseInt(value.trim()); }
		catch (Exception x) {
		}
		return 0;
	}

    /**
     * Long counterpart of parseInt: the text is trimmed, and null or bad input gives 0L.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception x) {
        }
        return 0L;
    }

    /**
     * A case-insensitive suffix test; readExifRotation reads EXIF data only when it passes.
     */
    private static boolean isJpegFile(final String path) {
        if (path == null) {
            return false;
        }
        final String filePath = path.toLowerCase();
        return filePath.endsWith(".jpg") || filePath.endsWith(".jpeg");
    }

	/**
	 * Digits are read from last to first, each shifted 4 bits further than the one to its right:
	 * "1F" gives 15 | (1 << 4) = 31. Unknown characters contribute 0, and a null value throws
	 * inside the try and yields 0L.
	 */
	public static long parseHex(String value) {
		try {
			long result = 0;
			final int len = value.length() - 1;
			for (int i = len; i >= 0; --i) {
				result |= (((long) hexDigitValue(value.charAt(i))) << ((len - i) << 2));
			}
			return result;
		} catch (Exception x) {
		}
		return 0L;
	}

	/**
	 * Only 0-9 and uppercase A-F are mapped; lowercase letters and every other character return 0,
	 * the same as '0'.
	 */
	public static int hexDigitValue(char c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'A' && c <= 'F') return c + 10 - 'A';
		return 0;
	}
	
	public static boolean isWifiConnected(Context context) {
		return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * On Lollipop and later, the first network whose type matches decides the answer, even when
	 * that network is not connected. If none matches, or on older releases, the per-type
	 * getNetworkInfo lookup is used.
	 */
	public static boolean isNetworkTypeConnected( Context context, int nTypeConnectivityManager) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);	
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		Network[] networks = cm.getAllNetworks();
    	    if(networks!=null && networks.length>0){
    			 for (Network network : networks) {
    	 			 NetworkInfo nc = cm.getNetworkInfo(network);
    	 			 if(nc != null && nc.getType() == nTypeConnectivityManager)
    	 			 {
    	 			    return nc.isConnected();
    	 			 }
    	 			 
    	         }
    	    }
    	}
         NetworkInfo ni = cm.getNetworkInfo(nTypeConnectivityManager);
         if(ni!=null && ni.isConnected()){
       	  return true;
         }
         return false;
    }

	/**
	 * The value v / 100 * percent / 1000 is truncated and then multiplied by 1000, so the result
	 * is always a multiple of 1000: v=200 and percent=1500 give 2.0 * 1.5 = 3.0, hence 3000.
	 */
	public static int scaleByPercent(int v, int percent) {
		return (int) (v / 100.0 * (percent/1000.0)) * 1000;
	}

	// CRC32 of the whole array, 0 on failure
	public static int crc32(byte[] data) {
		// A null array throws inside the try and returns 0, which is also a possible genuine
		// checksum.
		try {
			return Crc32Jni.crc32Range(data, 0, data.length);
		} catch (Exception x) {
		}
		return 0;
	}

	/**
	 * Hours appear only when non-zero, and minutes are not padded: 3,725,000 ms gives "1:2:05",
	 * and 65,000 ms gives "1:05".
	 */
	public static String formatDuration(long ms) {
		final int hours = (int)(ms / (60 * 60 * 1000));
		final int minutes = (int)((ms % (60 * 60 * 1000)) / (60 * 1000));
		final int seconds = (int)((ms % (60l * 1000)) / (1000));

		return (hours > 0 ? hours + ":" : "") + minutes + ":" +
				(seconds < 10 ? "0" + seconds : "" + seconds);
	}
	
	/**
	 * Both values are first truncated to thousands, so 1500 of 3000 becomes 1 of 3 and returns 33.
	 * A last value under 1000 makes the divisor 0; the double division then yields NaN, returned
	 * as 0, or Infinity, returned as Integer.MAX_VALUE.
	 */
	public static int percentage(long initial, long last){
		Double percentage= 0.0;
		int correntRes = (int) (initial/1000);
		int correntall = (int) (last/1000);
		percentage=  ((double)correntRes / (double) correntall) * 100.0;
		return percentage.intValue();
	}
	
	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn once into a new
	 * ARGB_8888 bitmap of its intrinsic size, and one without a positive intrinsic width and
	 * height gives null.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
	    if (drawable == null) {
	        return null;
	    }
	    else if (drawable instanceof BitmapDrawable) {
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    int intrinsicWidth = drawable.getIntrinsicWidth();
	    int intrinsicHeight = drawable.getIntrinsicHeight();

	    if (!(intrinsicWidth > 0 && intrinsicHeight > 0)) {
	        return null;
	    }

	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}
	
	/**
	 * A process-wide raw Hashtable: entries are untyped Objects that readers must cast, and
	 * Hashtable synchronizes each call.
	 */
	@SuppressWarnings("rawtypes")
	public static Hashtable cache = new Hashtable();  
	
	/**
	 * Estimate in bytes: the heap limit minus the Java heap in use and the allocated native heap.
	 * An unbounded limit is treated as 128 MiB, and the result goes negative when usage exceeds
	 * the limit.
	 */
	public static long availableMemory() {
	    Runtime rt = Runtime.getRuntime();
	    long v1 = rt.totalMemory() - rt.freeMemory();
	    long v2 = Debug.getNativeHeapAllocatedSize();
	    long maxMemory = rt.maxMemory();
	    if (maxMemory == Long.MAX_VALUE) maxMemory = 1024 * 1024 * 128;
	    return maxMemory - v1 - v2;
	}
	
	/**
	 * With min=4 MB and max=32 MB: a third of free memory at 40 MB returns 32 MB, at 20 MB (above
	 * 3 * min = 12 MB) returns 20 MB, and at 10 MB falls back to 4 MB.
	 */
	public static int chooseCacheSize(int min, int max) {
	    // After all the others have eaten their share of the memory, this
	    // amount is likely to be available for us.
		int availMem = (int) (availableMemory() / 3);
		
		// if that's more than the full recommendation, use the full recommendation
		if (availMem >= max) return max;
		
		// if that's more than the minimum, good enough for us.
		if (availMem > min * 3 && min * 3 < max) return availMem;
	    
		// otherwise, just the minimum of what we need
	    return min;
	}
	
	public static boolean isLauncherIntent(Intent intent) {
		try { return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction()); }
		catch (Exception x) { return false; }
	}
	
	public static boolean isBrowsableIntent(Intent intent) {
		try { return intent.hasCategory(Intent.CATEGORY_BROWSABLE) && Intent.ACTION_VIEW.equals(intent.getAction()); }
		catch (Exception x) { return false; }
	}
	
	/**
	 * True only for an activity that is not the root of its task yet was started by a launcher
	 * MAIN intent or a browsable VIEW intent. Any exception, such as one from a null activity,
	 * gives false.
	 */
	public static boolean isStartedExternally(Activity activity) {
		try {
	        return !activity.isTaskRoot() &&
	        		(isLauncherIntent(activity.getIntent()) ||
	        		isBrowsableIntent(activity.getIntent()));
		}
		catch (Exception x) {}
		
		return false;
	}
    
    /**
     * Sets the list's height so every row shows without scrolling: each adapter view is measured,
     * and the heights are summed plus one divider between each pair of rows. The list must already
     * have layout params, since their height is overwritten.
     */
    public static void measureListViewHeight(ListView listView) {
		// get listview adapter
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		View prototypeView = null;
		int deviceWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view goes back to the adapter as the convertView for the next position, so
			// the adapter may reuse one view for all measurements.
			View child = adapter.getView(i, prototypeView, listView);
			prototypeView = child;
			if (i == 0) {
				child.setLayoutParams(new ViewGroup.LayoutParams(deviceWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			child.measure(deviceWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += child.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

    /**
     * Reverses each consecutive run of chunk elements in place, including a shorter final run.
     * With chunk=3, [a,b,c,d,e] becomes [c,b,a,e,d].
     */
    public static void reverseChunks(Vector<?> vector, int chunk) {
        for (int base = 0; base < vector.size(); base += chunk) {
            int last = Math.min(base + chunk - 1, vector.size() - 1);
            for (int i = 0; i <= (last - base) / 2; i++) {
                if (last - i != base + i) {
                    Collections.swap(vector, base + i, last - i);
                }
            }
        }
    }

    /**
     * Picks a BitmapFactory sample size that brings the decoded pixel count close to targetPixels.
     * The linear factor is the ceiling of sqrt(original/target), rounded up to a power of two when
     * it is 8 or less and to a multiple of 8 above that. For example, 4000x3000 with a 1,000,000
     * target gives ceil(3.46)=4, and a factor of 10 becomes 16. An image already smaller than the
     * target uses 1.
     */
    public static int calcSampleSize(int targetPixels, BitmapFactory.Options options) {
        final double originalSize = options.outWidth * options.outHeight;
        final double size = targetPixels;
        int sampleSize = originalSize < size ? 1 :
                (int) Math.ceil(Math.sqrt(originalSize / size));

        if (sampleSize <= 8) {
            int roundedSize = 1;
            for (; roundedSize < sampleSize; roundedSize <<= 1);
            sampleSize = roundedSize;
        } else {
            sampleSize = (sampleSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    /**
     * Decodes in two passes over one descriptor: a bounds-only pass reads the dimensions, then a
     * full decode uses the computed sample size. A missing descriptor, an unreadable header or any
     * exception gives null, and the finally block closes the descriptor on every path.
     */
    public static Bitmap decodeSampledBitmap(int targetPixels, Uri imageUri, ContentResolver contentResolver)
    {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            final BitmapFactory.Options o = new BitmapFactory.Options();
            final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            // Get original bitmap size
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);
            if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
                return null;
            }

            o.inSampleSize = calcSampleSize(targetPixels, o);
            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);
        } catch (Exception e) {
            return null;
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception ignore){}
            }
        }
    }

    /**
     * Maps the EXIF orientation of a JPEG to 90, 180, 270 or 0 degrees. Non-JPEG paths, read
     * errors and other orientation codes keep defaultDegrees. When the tag is absent,
     * defaultDegrees itself goes through the switch as an orientation code.
     */
    public static int readExifRotation(final String filePath, final int defaultDegrees) {
        int angle = defaultDegrees;
        if (isJpegFile(filePath))
        {
            try {
                int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, defaultDegrees);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        angle = 0;
                        break;
                    default:
                        break;
                }
            } catch (Exception ignore) {
            }
        }
        return angle;
    }

	/**
	 * Opens the system details screen for this app. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
	 * context start it, and false means startActivity threw.
	 */
	@TargetApi(9)
	public static boolean openAppSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception x) {
		}
		return false;
	}

	/**
	 * Returns the text from the last dot onward, dot included: "a.tar.gz" gives ".gz". A name
	 * without a dot, null or empty gives an empty string, and the dot may lie in a directory part,
	 * as in "v1.2/file".
	 */
	public static String getFileExtension(final String file) {
		if (!TextUtils.isEmpty(file)) {
			final int point = file.lastIndexOf('.');
			if (point >= 0) {
				return file.substring(point);
			}
		}
		return "";
	}

    /**
     * hasAnyFlag(0b0110, 0b0011) is true, hasAllFlags with the same arguments is false, and
     * onlyFlagsIn(0b0110, 0b0111) is true. An empty mask makes hasAllFlags true and hasAnyFlag
     * false.
     */
    public static boolean hasAnyFlag(final int originalValue, final int flag) {
        return (originalValue & flag) != 0;
    }

    public static boolean hasAllFlags(final int originalValue, final int flag) {
        return (originalValue & flag) == flag;
    }

    public static boolean onlyFlagsIn(int originalValue, int flags) {
        return (originalValue & ~flags) == 0;
    }

}
