/*
 * Keeps a small on-disk cache of recent thumbnails in the app-private "qazw" directory: up to
 * three JPEG mini thumbnails named by save time, plus one micro thumbnail file, "tmn.micro".
 * Public operations are synchronized on the one shared instance, and directory listings go through
 * MicroFileFilter so the micro file is never counted as a thumbnail. saveThumbnail adds a file or
 * overwrites the oldest, loadThumbs trims to the newest three and decodes them, and
 * deleteStaleFiles removes thumbnails older than five seconds. Both thumbnail kinds are written
 * through writeBitmap.
 */
package com.galravo.backup.Protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.FileUtils;
import com.galravo.backup.utils.ImageThumbnails;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;

public class ThumbnailCache
{
    /**
     * Created lazily by getInstance; the synchronized methods all lock on this one object.
     */
    private static ThumbnailCache instance;
    // /data/data/pakage_name/app_qazw/[time]// file list
    // /data/data/pakage_name/app_qazw/tmn.micro // microthumb file

    private static int maxThumbs = 3;
    /**
     * Sorts oldest first, so index 0 is always the file to drop or overwrite.
     */
    private Comparator<File> timeComparator = new FileTimeComparator(this);
    FilenameFilter fileFilter = new MicroFileFilter(this);

    private ThumbnailCache()
    {
    }

    public static ThumbnailCache getInstance()
    {
        if (instance == null)
        {
            instance = new ThumbnailCache();

        }
        return instance;
    }

    public synchronized void clearCache(Context context)
    {
        try
        {
            // getDir creates the directory when it is missing, so later calls work again after
            // this recursive delete.
            File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
            FileUtils.deleteRecursively(cacheDir);
        } catch (Exception ex)
        {
            AppLog.logWithThrowable(Level.WARNING, "failed to clear last thumb cache", ex);
        }
    }

    public synchronized Bitmap loadMicroThumb(Context context)
    {
        Bitmap res = null;

        File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
        File cf = new File(cacheDir, "tmn.micro");
        // A missing file gives null. Decode failures, including out-of-memory errors, are caught
        // as Throwable and also leave null.
        if (cf.exists())
        {
            try
            {
                res = BitmapFactory.decodeFile(cf.getAbsolutePath());
            } catch (Throwable ex)
            {
                AppLog.logWithThrowable(Level.WARNING, "failed to decode micor thumb file", ex);
            }

        }
        return res;
    }

    public synchronized Bitmap[] loadThumbs(Context context)
    {
        // Stays null when the directory lists nothing or cannot be listed.
        Bitmap[] res = null;

        File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
        File[] files = cacheDir.listFiles(fileFilter);
        if (files != null && files.length > 0)
        {
            ArrayList<File> filesList = new ArrayList<File>();
            for (File f : files)
            {
                if (f != null)
                {
                    filesList.add(f);
                }
            }
            Collections.sort(filesList, timeComparator);

            // leave X last files
            int lastNumFiles;
            // Removes and deletes the oldest file until at most three remain. For example, five
            // files sorted oldest first lose their first two, keeping the three newest. A file
            // whose delete fails is still dropped from the list.
            do
            {
                lastNumFiles = filesList.size();
                if (lastNumFiles <= maxThumbs)
                    break;
                File ff = filesList.remove(0);
                ff.delete();
            } while (lastNumFiles != filesList.size());

            // Sized for all kept files, so a file that throws while decoding leaves a trailing
            // null slot. decodeFile can also return null for an unreadable file.
            res = new Bitmap[filesList.size()];
            int i = 0;
            for (File cf : filesList)
            {
                try
                {
                    res[i] = BitmapFactory.decodeFile(cf.getAbsolutePath());
                    i++;
                } catch (Throwable ex)
                {
                    AppLog.logWithThrowable(Level.WARNING, "failed to decode thumb file", ex);
                }
            }

        }
        return res;
    }

    public synchronized void clearMicroThumb(Context context)
    {
        try
        {
            File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
            File cf = new File(cacheDir, "tmn.micro");
            cf.delete();
        } catch (Exception ex)
        {
            AppLog.logWithThrowable(Level.WARNING, "failed to clear micro thumb cache", ex);
        }
    }

    /**
     * Builds a mini thumbnail and turns it by its EXIF rotation. If building fails, the warning is
     * logged and nothing is written.
     */
    public synchronized void saveThumbnail(Context context, String filePath)
    {
        Bitmap bm = null;
        try
        {
            bm = ImageThumbnails.createImageThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            int rotation = BackupUtils.readExifRotation(filePath, 0);
            if (0 != rotation) bm = BackupUtils.rotateBitmap(bm, rotation);
        } catch (Exception ex)
        {
            AppLog.logMessage(Level.WARNING, "failed to save thumbnail for new file");

        }

        if (bm != null)
        {
            File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
            File[] files = cacheDir.listFiles(fileFilter);
            File writeFile = null;
            // With fewer than three files, or an unlistable directory, a new file named by the
            // current time in milliseconds is created; otherwise the oldest file is overwritten
            // under its existing name.
            if (files == null || files.length < maxThumbs)
            {
                String name = String.valueOf(System.currentTimeMillis());
                writeFile = new File(cacheDir, name);
            } else
            { // just overwrite oldest file
                ArrayList<File> filesList = new ArrayList<File>();
                for (File f : files)
                {
                    filesList.add(f);
                }
                Collections.sort(filesList, timeComparator);
                File ff = filesList.get(0);
                writeFile = ff;
            }

            writeBitmap(bm, writeFile);
        }
    }

    /**
     * Encodes to JPEG at quality 75 in memory first, so the target is deleted and rewritten only
     * after encoding succeeds. On any failure the partial file is deleted and the error is logged.
     */
    private void writeBitmap(Bitmap bm, File writeFile)
    {
        if (bm != null)
        {
            // write bitmap to writeFile
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try
            {
                bm.compress(Bitmap.CompressFormat.JPEG, 75, bao);
                if (writeFile.exists())
                    writeFile.delete();
                BufferedOutputStream bufferedOut = null;
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(writeFile);
                    bufferedOut = new BufferedOutputStream(fos);
                    bao.writeTo(bufferedOut);
                } finally
                {
                    // Closing the buffered stream flushes it and also closes fos, so the second
                    // close has no further effect.
                    if (bufferedOut != null)
                        bufferedOut.close();
                    try
                    {
                        if (fos != null)
                            fos.close();
                    } catch (Exception ex)
                    {
                    }
                }

            } catch (Throwable ex)
            {
                if (writeFile.exists())
                    writeFile.delete();
                AppLog.logWithThrowable(Level.WARNING, "can't save file mini thumb", ex);
            } finally
            {
                try
                {
                    bao.close();
                } catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Deletes every thumbnail whose time reads 0 or lies more than 5000 ms in the past, so only
     * files written in the last five seconds survive. The micro file is untouched, because the
     * filter hides it.
     */
    public synchronized void deleteStaleFiles(Context context)
    {
        File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
        File[] files = cacheDir.listFiles(fileFilter);
        if (files != null && files.length > 0)
        {
            for (File f : files)
            {
                if (f != null)
                {
                    boolean sholdDel = false;
                    if (f.lastModified() == 0)
                    {
                        sholdDel = true;
                    } else if (System.currentTimeMillis() - f.lastModified() > 5000) sholdDel = true;
                    if (sholdDel)
                    {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Videos get a micro frame thumbnail without EXIF rotation, while images are turned by their
     * EXIF angle. When a bitmap is produced, it replaces "tmn.micro".
     */
    public synchronized void saveMicroThumbnail(Context context, String filePath, boolean isVideo)
    {
        Bitmap bm = null;
        try
        {
            if (isVideo)
            {
                bm = ImageThumbnails.getVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else
            {
                bm = ImageThumbnails.createImageThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
            if (!isVideo) {
                int rotation = BackupUtils.readExifRotation(filePath, 0);
                if (0 != rotation) bm = BackupUtils.rotateBitmap(bm, rotation);
            }
        } catch (Exception ex)
        {
            AppLog.logMessage(Level.WARNING, "failed to save thumbnail for new file");

        }

        if (bm != null)
        {
            File cacheDir = context.getDir("qazw", Context.MODE_PRIVATE);
            File writeFile = new File(cacheDir, "tmn.micro");

            // write bitmap to writeFile
            writeBitmap(bm, writeFile);
        }
    }
}
