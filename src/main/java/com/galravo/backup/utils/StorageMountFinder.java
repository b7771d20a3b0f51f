package com.galravo.backup.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Scanner;

/**
 * Utility class used to find external storage location.
 * This class is used to parse /proc/mounts variable and try to find folder
 * where all external/sdcard files should reside.
 */
public class StorageMountFinder {

    private static MountFilter sdcardfsFilter = new SdcardfsMountFilter();
    private static MountFilter fuseFilter = new FuseMountFilter();

    /**
     * Try to find external storage folder.
     * Check /proc/mounts entries node and if any of entries is matched by specific filter
     * return folder File instance. Entries mounted on ".../emulated" are skipped.
     *
     * @return {@link File} matching fstab entry or null if it cant find one.
     */
    public static File findExternalStorage(boolean isFuseNode) {
        MountEntry mountEntry;
        File proc_mounts = new File("/proc/mounts");
        // safety check
        if (!proc_mounts.exists()) return null;
        // select filter
        MountFilter filter = (isFuseNode) ? fuseFilter : sdcardfsFilter;
        try {
            final Scanner scanner = new Scanner(proc_mounts);
            try {
                // scan file and parse each line using filter
                while (scanner.hasNext()) {
                    // Split on single spaces, which is how /proc/mounts separates fields.
                    mountEntry = new MountEntry(scanner.nextLine().split(" "));
                    // A line with fewer than two fields leaves fsFile null. The resulting
                    // exception is caught below, so no later line is checked.
                    if (!mountEntry.getFsFile().endsWith("/emulated")
                            && filter.matches(mountEntry)) {
                        return new File(mountEntry.getFsFile());
                    }
                }
            } finally {
                scanner.close();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Basic representation of *nix mount point. Data are
     * extracted from records in /proc/mounts file.
     * <p>
     * Sample record;
     * <p>
     * <pre>/dev/fuse /storage/emulated fuse rw,nosuid,nodev,relatime,user_id=1023,group_id=1023,default_permissions,allow_other 0 0</pre>
     */
    static class MountEntry {
        final String modeRw = "rw";
        final String modeRq = "rq";
        final String modeRo = "ro";
        final String modeSw = "sw";
        final String modeXx = "xx";
        private String fsSpec;
        private String fsFile;
        private String fsVfstype;
        private String fsMntops;
        /**
         * Stays a single empty string when the options field is missing or empty.
         */
        private String[] mountOptions = new String[]{""};
        private int fsFreq = 0;
        private int fsPassno = 0;

        public MountEntry(String[] formattedEntry) {
            if (formattedEntry.length > 0) {
                this.fsSpec = formattedEntry[0];
            }
            if (formattedEntry.length > 1) {
                this.fsFile = formattedEntry[1];
            }
            if (formattedEntry.length > 2) {
                this.fsVfstype = formattedEntry[2];
            }
            if (formattedEntry.length > 3) {
                this.fsMntops = formattedEntry[3];
                if (!TextUtils.isEmpty(fsMntops)) {
                    this.mountOptions = fsMntops.split(",");
                }
            }
            if (formattedEntry.length > 4) {
                // A non-numeric field leaves the default 0.
                try {
                    this.fsFreq = Integer.parseInt(formattedEntry[4]);
                } catch (Exception ignore) {
                }
            }
            if (formattedEntry.length > 5) {
                try {
                    this.fsPassno = Integer.parseInt(formattedEntry[5]);
                } catch (Exception ignore) {
                }
            }
        }

        public String getFsSpec() {
            return fsSpec;
        }

        public String getFsVfstype() {
            return fsVfstype;
        }

        public String getFsFile() {
            return fsFile;
        }

        @Override
        public String toString() {
            return "fstab{" +
                    "fs_spec='" + fsSpec + '\'' +
                    ", fs_file='" + fsFile + '\'' +
                    ", fs_vfstype='" + fsVfstype + '\'' +
                    ", fs_mntops='" + fsMntops + '\'' +
                    ", fs_freq='" + fsFreq + '\'' +
                    ", fs_passno='" + fsPassno + '\'' +
                    '}';
        }
    }

    /**
     * Simple filter interface to be able to implement matching conditions
     * for child file mount point entries.
     */
    interface MountFilter {
        boolean matches(MountEntry mountEntry);
    }
}
