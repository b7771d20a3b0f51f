/*
 * Wraps a StatFs taken at construction, so its figures stay as they were then. Build a new
 * instance to re-read the disk.
 */
package com.galravo.backup.utils;

import android.os.StatFs;

/**
 * Space figures of the file system that holds a path. Throws IllegalArgumentException for a path
 * that cannot be read.
 */
public class FileStats {

    /**
     * Every getter reads this one StatFs, so all figures describe the same moment.
     */
    private final StatFs stat;

    public FileStats(String path) {
        stat = new StatFs(path);
    }

    public long getBlockSize() {
        // Block size times block count gives the total; for example, 4096 × 1000 = 4096000 bytes,
        // the figure getTotalSpace reports.
        return stat.getBlockSizeLong();
    }

    public long getBlockCount() {
        return stat.getBlockCountLong();
    }

    public long getFreeBlocks() {
        return stat.getFreeBlocksLong();
    }

    /**
     * Bytes an application may still use.
     */
    public long getAvailableBytes() {
        return stat.getAvailableBytes();
    }

    public long getFreeSpace() {
        // Reports bytes available to apps, the same figure as getAvailableBytes, not the
        // free-block count.
        return stat.getAvailableBytes();
    }

    public long getTotalSpace() {
        return stat.getTotalBytes();
    }
}
