/*
 * A primary-storage profile that looks up the external card with findExternalStorage(false)
 * instead of true, and reports notes support.
 */
package com.galravo.backup.devices;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class G8141Profile extends PrimaryStorageProfile {
    public G8141Profile() {
        deviceModel = "G8141";
    }

    protected void initExtSdPath() {
        File sd = StorageMountFinder.findExternalStorage(false);
        // Stores null when no card is found; otherwise stores the absolute path ending in a
        // separator, so /x/card becomes /x/card/.
        extSdPath =  sd == null ? null : sd.getAbsolutePath().endsWith(File.separator) ? sd.getAbsolutePath() : sd.getAbsolutePath() + File.separator;
    }

    @Override
    public boolean supportsNotes(){
        return true;
    }
}
