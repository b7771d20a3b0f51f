/*
 * Builds image thumbnails with two sets of limits: MINI_KIND aims at a 320-pixel side, and every
 * other kind at a 96-pixel side with a smaller pixel budget. createImageThumbnail may first try
 * loadBestThumbnail, which weighs an embedded EXIF thumbnail against a downsampled decode of the
 * whole file. Otherwise it decodes the file in two passes: bounds only, then pixels at a sample
 * size from computePowerOfTwoSampleSize. MICRO_KIND results are finally cropped square by
 * extractThumbnail and scaleAndCrop.
 */
package com.galravo.backup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Static utility methods for creating thumbnails from an arbitrary image.
 */
public class ImageThumbnails {

    /**
     * Carries loadBestThumbnail's result back. data, width and height are filled only when the
     * EXIF thumbnail is used, and then hold its unsampled dimensions.
     */
    private static class ThumbnailHolder {
        public byte[] data;
        public Bitmap bitmap;
        public int width;
        public int height;
    }

    /**
     * Returns null when the bounds can't be read or when an IO or out-of-memory failure is logged
     * during decoding.
     */
    public static Bitmap createImageThumbnail(String filePath, int kind) {
        boolean wantsMini = kind == MediaStore.Images.Thumbnails.MINI_KIND;
        int targetSize = wantsMini ? 320 : 96;
        int maxPixels = wantsMini ? 196608 : 19200;

        ThumbnailHolder thumbnail = new ThumbnailHolder();

        // we create an image thumbnail for the file
        MediaFiles.FileType mediaFileType = MediaFiles.getFileType(filePath);

        // the embedded EXIF thumbnail is only considered for this file type
        if (mediaFileType != null && mediaFileType.fileType == 31) {
            // targetSize and maxPixels arrive there as width and height, but they are used as the
            // minimum side length and the pixel budget.
            loadBestThumbnail(filePath, targetSize, maxPixels, thumbnail);
        }

        Bitmap bitmap = thumbnail.bitmap;

        if (bitmap == null) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(filePath);

                FileDescriptor fd = stream.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                // The bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    return null;
                }
                // For a 4000×3000 file of MINI_KIND, computeSampleSize gives 9, which rounds up to
                // 16, so the decode comes out near 250×187.
                options.inSampleSize = computePowerOfTwoSampleSize(options, targetSize, maxPixels);
                options.inJustDecodeBounds = false;

                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (IOException ex) {
                Log.e("ThumbnailUtils", "", ex);
            } catch (OutOfMemoryError oom) {
                Log.e("ThumbnailUtils", "Unable to decode file " + filePath + ". OutOfMemoryError.", oom);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ex) {
                    Log.e("ThumbnailUtils", "", ex);
                }
            }
        }
        // RECYCLE_INPUT lets scaleAndCrop free the decoded bitmap once it has made a new one.
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = extractThumbnail(bitmap, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public static Bitmap getVideoThumbnail(String path, int kind){
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /**
     * Up to 8 the size rounds up to a power of two (3 gives 4, 8 stays 8); above 8 it rounds up to
     * a multiple of 8 (9 gives 16, 17 gives 24). Any value below 1 gives 1.
     */
    private static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Scales so that the shorter side matches the target. A 250×187 source for 96×96 gets 96/187,
     * about 0.513.
     */
    public static Bitmap extractThumbnail(
            Bitmap source, int width, int height, int options) {
        if (source == null) {
            return null;
        }

        float scale;
        if (source.getWidth() < source.getHeight()) {
            scale = width / (float) source.getWidth();
        } else {
            scale = height / (float) source.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // bit 1 always allows scaling up
        return scaleAndCrop(matrix, source, width, height,
                options | 1);
    }

    /**
     * With both limits set, returns the larger of the pixel-budget factor and the side-length
     * factor, so the decode satisfies the stricter one. For 4000×3000 with 320 and 196608:
     * ceil(sqrt(12000000/196608)) = 8 and min(floor(4000/320), floor(3000/320)) = 9, so the result
     * is 9.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels){
        int initialSize;
        double w = options.outWidth;
        double h = options.outHeight;
        if(maxNumOfPixels == -1){
            initialSize = 1;
        }else{
            initialSize = (int)Math.ceil(Math.sqrt((w*h)/maxNumOfPixels));
        }

        int roundedSize;
        int lowerBound;
        if(minSideLength == -1){
            lowerBound = 128;
        }else{
            lowerBound = (int)Math.min(Math.floor(w/minSideLength),
                    Math.floor(h/minSideLength));
        }
        if(lowerBound < initialSize){
            roundedSize = initialSize;
        }else if (maxNumOfPixels == -1 && minSideLength == -1){
            roundedSize = 1;
        }else if(minSideLength == -1){
            roundedSize = initialSize;
        }else{
            roundedSize = lowerBound;
        }
        return roundedSize;
    }

    /**
     * Transform source Bitmap to targeted width and height.
     */
    private static Bitmap scaleAndCrop(Matrix m, Bitmap source, int targetWidth,
                                       int targetHeight, int options) {
        // Bit 1 allows scaling up; the RECYCLE_INPUT bit allows the source to be recycled.
        boolean scaleUp = (options & 1) != 0;
        boolean recycle = (options & ThumbnailUtils.OPTIONS_RECYCLE_INPUT)!=0;

        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /*
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both) black.
             */
            Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            // A 60×200 source into 96×96 takes src (0,52,60,148) and draws it to dst (18,0,78,96),
            // so the image is centred with black side bars.
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth  - src.width())  / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth  - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            c.setBitmap(null);
            return b2;
        }
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect   = (float) targetWidth / targetHeight;

        // Scales by whichever side keeps the image covering the target. Scales from 0.9 to 1 are
        // skipped and the source is used as is, leaving the small excess to the crop. For example,
        // 250×187 scaled by 96/187 becomes about 128×96.
        if (bitmapAspect > viewAspect) {
            float scale = targetHeight / bitmapHeightF;
            if (scale < .9F || scale > 1F) {
                m.setScale(scale, scale);
            } else {
                m = null;
            }
        } else {
            float scale = targetWidth / bitmapWidthF;
            if (scale < .9F || scale > 1F) {
                m.setScale(scale, scale);
            } else {
                m = null;
            }
        }

        Bitmap b1 = null;
        if (m != null) {
            // this is the diagonal from (0,0) to (w,h)
            b1 = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), m, true);
        } else {
            b1 = source;
        }

        // The source is recycled only when a scaled copy has replaced it.
        if (recycle && b1 != source) {
            source.recycle();
        }

        // Centres the crop by splitting the excess evenly; at 128×96 the 32 spare columns give a
        // start of x=16.
        int dx1 = Math.max(0, b1.getWidth() - targetWidth);
        int dy1 = Math.max(0, b1.getHeight() - targetHeight);

        Bitmap b2 = Bitmap.createBitmap(
                b1,
                dx1/2,
                dy1/2,
                targetWidth,
                targetHeight);

        // createBitmap can return b1 itself when the region covers all of it, so b1 is recycled
        // only when a new bitmap was made and either recycling is allowed or b1 is the
        // intermediate scaled copy.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }

        return b2;
    }

    /**
     * Keeps the EXIF thumbnail only if its sampled width is at least that of the sampled full
     * image. A 160×120 EXIF thumbnail samples at 1, giving a width of 160, while a 4000×3000 file
     * samples at 16, giving 250, so the full file is decoded instead. A failed EXIF read is logged
     * and treated as having no thumbnail.
     */
    private static void loadBestThumbnail(String filePath, int width, int height, ThumbnailHolder thumbnail) {
        if (filePath == null) {
            return;
        }
        byte[] thumb = null;
        int thumbWidth = 0;
        int fileWidth = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            thumb = exif.getThumbnail();
        } catch (IOException ex) {
            Log.w("ThumbnailUtils", ex);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        BitmapFactory.Options oldOpt = new BitmapFactory.Options();
        if (thumb != null) {
            // get width and height of compressed bitmap
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumb, 0, thumb.length, opt);
            opt.inSampleSize = computePowerOfTwoSampleSize(opt, width, height);
            // infer compressed width adjusted for density, for
            // later comparison against original width
            thumbWidth = opt.outWidth / opt.inSampleSize;
        }
        // get width and height of original bitmap
        oldOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, oldOpt);
        oldOpt.inSampleSize = computePowerOfTwoSampleSize(oldOpt, width, height);
        fileWidth = oldOpt.outWidth / oldOpt.inSampleSize;
        // check if we prefer the compressed thumbnail over the full bitmap
        if (thumb == null || thumbWidth < fileWidth) {
            // decode full image and return
            oldOpt.inJustDecodeBounds = false;
            thumbnail.bitmap = BitmapFactory.decodeFile(filePath, oldOpt);
        } else {
            // return compressed version of thumbnail
            opt.inJustDecodeBounds = false;
            final int origWidth = opt.outWidth;
            final int origHeight = opt.outHeight;
            thumbnail.bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length,
                    opt);
            // The data and the unsampled dimensions are recorded only when the thumbnail decoded
            // successfully.
            if (thumbnail.bitmap != null) {
                thumbnail.data = thumb;
                thumbnail.width = origWidth;
                thumbnail.height = origHeight;
            }
        }
    }

}
