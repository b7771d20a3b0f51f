package com.galravo.backup.utils;

/**
 * Filter used for finding sdcardfs external storage when /proc/mounts
 * entry looks like following:
 *<pre>
 * /mnt/media_rw/D6FB-0D13 /storage/D6FB-0D13 sdcardfs
 * rw,nosuid,nodev,relatime,gid=1015,fsuid=1023,fsgid=1023,mask=6,derive=legacy 0 0
 *</pre>
 */
final class SdcardfsMountFilter implements StorageMountFinder.MountFilter {

    @Override
    public boolean matches(StorageMountFinder.MountEntry mountEntry) {
        // The volume id after /mnt/media_rw/ must equal the one after /storage/, e.g. D6FB-0D13 in
        // both paths.
        return isSdcardfs(mountEntry) &&
                mountEntry.getFsSpec().startsWith("/mnt/media_rw/") &&
                mountEntry.getFsFile().startsWith("/storage/") &&
                mountEntry.getFsSpec().replace("/mnt/media_rw/", "")
                        .equals(mountEntry.getFsFile().replace("/storage/", ""));
    }

    public boolean isSdcardfs(StorageMountFinder.MountEntry mountEntry) {
        String vfsType = mountEntry.getFsVfstype();
        // Comparing from the literal tolerates a null type from a short line.
        return "sdcardfs".equals(vfsType);
    }
}
