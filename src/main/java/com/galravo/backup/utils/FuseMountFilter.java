package com.galravo.backup.utils;

/**
 * Filter used for finding fuse external storage when /proc/mounts
 * entry looks like following:
 * <pre>
 * /dev/fuse /storage/emulated fuse
 * rw,nosuid,nodev,relatime,user_id=1023,group_id=1023,default_permissions,allow_other 0 0
 * </pre>
 */
final class FuseMountFilter implements StorageMountFinder.MountFilter {

    @Override
    public boolean matches(StorageMountFinder.MountEntry mountEntry) {
        // The source must be exactly /dev/fuse and the mount point under /storage/. The caller
        // excludes /storage/emulated itself.
        return isFuse(mountEntry) &&
                mountEntry.getFsSpec().equals("/dev/fuse") &&
                mountEntry.getFsFile().startsWith("/storage/");
    }

    public boolean isFuse(StorageMountFinder.MountEntry mountEntry) {
        String vfsType = mountEntry.getFsVfstype();
        return "fuse".equals(vfsType);
    }
}
