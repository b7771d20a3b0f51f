/*
 * Static helpers for file sizes, recursive deletion and the app's folders under Android/data on
 * external storage. getStorageDir builds the path with buildStorageDir and creates it through
 * ensureDirectory. When mkdirs fails, findMatchingParents collects the ancestors lying under a
 * configured base or external SD path, and mkdirStack creates them one at a time from the
 * outermost down.
 */
package com.galravo.backup.utils;

import android.content.Context;
import android.os.Environment;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.io.File;
import java.util.Stack;
import java.util.logging.Level;

public class FileUtils {

    public enum StorageDir {
        FILE("files"),
        CACHE("cache"),
        DATA_BASE("databases");

        public final String dirName;

        StorageDir(String dirName){
            this.dirName = dirName;
        }
    }

    public static String formatSize(long size) {
        return formatSize(size, false);
    }

    /**
     * Deletes children depth-first, then the directory itself; a null or plain-file argument is
     * left untouched, and delete results are not checked.
     */
    public static void deleteRecursively(File dir) {
        if(dir == null){
            return;
        }
        if(dir.isDirectory()){
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(dir, children[i]);
                if(child.isDirectory()){
                    deleteRecursively(child);
                    child.delete();
                }else{
                    child.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * A plain file gives its own length and a null or missing path gives 0; directories add up
     * only the lengths of the files inside them.
     */
    public static long getDirectorySize(File dir){
        long retval = 0l;
        if(dir == null)return 0l;
        if(dir.isFile())return dir.length();
        if(dir.exists()){
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++){
                retval+=files[i].isDirectory()?getDirectorySize(files[i]):files[i].length();
            }
        }
        return retval;
    }

    /**
     * Walks from dir up to the root, pushing each ancestor whose absolute path contains either
     * configured path, so the outermost match ends on top. With base "/mnt/sdcard" and dir
     * "/mnt/sdcard/a/b", the pushes are .../a/b, .../a, then /mnt/sdcard, which pops first.
     * Returns null when neither path is configured.
     */
    private static Stack<File> findMatchingParents(File dir) {
        String match1 = AppSettings.platformConfig.getBasePath();
        String match2 = AppSettings.platformConfig.getExtSdPath();
        if (match1 == null && match2 == null)
            return null;
        Stack<File> s = new Stack<File>();
        File curDir = dir;
        while(true) {
            String absPath = curDir==null?null:curDir.getAbsolutePath();
            if (absPath == null){
                if (s.size() > 0)
                    s.removeElement(s.lastElement());
                return s;
            }

            if (match1 != null && match1.length() > 0 && absPath.indexOf(match1) != -1)
                s.add(curDir);
            else if (match2 != null && match2.length() > 0 && absPath.indexOf(match2) != -1)
                s.add(curDir);

            if ((curDir = curDir.getParentFile()) == null) {
                break;
            }
        }
        return s;
    }

    /**
     * Starts at the PB divisor and divides by 1024 until the size reaches it; the bytes step
     * always stops the loop. With '.' as the decimal mark, 1536 gives "1.50KB" and 2048 gives
     * "2KB" once ".00" is stripped. em puts a space before the unit.
     */
    public static String formatSize(long size, boolean em) {
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB" };

        StringBuilder resultBuffer = new StringBuilder();
        if (size < 0) {
            resultBuffer.append("-");
            size = -size;
        }
        int unitIndex = units.length;
        long terminal = (long)Math.pow(1024, units.length-1);
        while(--unitIndex >=0){
            if(size >= terminal || terminal == 1){
                resultBuffer.append(String.format("%.2f", (double) size / terminal));
                resultBuffer.append(em ? " " : "");
                resultBuffer.append(units[unitIndex]);
                break;
            }
            terminal = terminal/1024l;
        }
        return resultBuffer.toString().replace(".00", "");
    }

    /**
     * Returns null when external storage isn't mounted or the folder neither exists nor can be
     * created.
     */
    public static File getStorageDir(Context context, StorageDir directory) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File f = buildStorageDir(context, directory);
            if(f.exists() || ensureDirectory(f))
                return f;
        }
        return null;
    }

    /**
     * Only builds the File <external storage>/Android/data/<package>/<dirName> and creates
     * nothing; /sdcard is used when the environment reports no external directory.
     */
    public static  File buildStorageDir(Context context, StorageDir directory){
        return new File(
                (Environment.getExternalStorageDirectory() == null ?
                        new File("/sdcard") :  // if there's no sdcard present
                        Environment.getExternalStorageDirectory()),
                        "Android/data/"
                        + context.getPackageName()
                        + "/"
                        + directory.dirName);
    }

    /**
     * mkdirs returns false for a directory that already exists, so callers check existence first,
     * as getStorageDir does. Any exception is logged and reported as false.
     */
    public static boolean ensureDirectory(File dir){
        boolean retval;
        try{
            retval = dir.mkdirs();
            if(!retval){
                AppLog.logMessage(Level.WARNING, "Utils2.altMkdirs(): mkdirs() couldn't create a directory tree");
                retval = mkdirStack(findMatchingParents(dir));
            }
        }catch(Exception e){
            retval = false;
            AppLog.logMessage(Level.WARNING, "Utils2.altMkdirs(): "+e);
        }
        return retval;
    }

    /**
     * Creates each missing directory in pop order and stops at the first failure. The result
     * reflects only the last mkdir tried, so a null or empty stack, or one whose directories all
     * exist, gives false.
     */
    private static boolean mkdirStack(Stack<File> s){
        boolean retval = false;
        File curDir;
        while (s != null && !s.empty()) {
            curDir = s.pop();
            if (!curDir.exists() && !curDir.isDirectory()) {
                retval = curDir.mkdir();
                if (!retval)
                    break;
            }
        }
        return retval;
    }

    /**
     * Keeps the text after the last '$', so "A$B" gives "B"; a null class gives "null".
     */
    public static String getSimpleClassName(Class target){
        String clsName = target==null?"null":target.getSimpleName();
        return clsName.split("\\$")[clsName.split("\\$").length-1];
    }
}
