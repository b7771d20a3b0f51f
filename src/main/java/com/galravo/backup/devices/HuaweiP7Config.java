/*
 * HUAWEI P7-L10 profile on the Y300 rules. The base path is set to "/storage/emulated/0" before
 * each rebuild. On SDK M and later the card path comes from a mount lookup instead of
 * "/storage/sdcard1/".
 */
package com.galravo.backup.devices;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import com.galravo.backup.utils.StorageMountFinder;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiP7Config extends HuaweiY300Config {

	public HuaweiP7Config() {
		deviceModel = "HUAWEI P7-L10";
	}

    @Override
    protected void initDirs() {
        // Runs before super.initDirs() so the Y300 lists are built on this base path.
        setBasePath("/storage/emulated/0");
        super.initDirs();
    }

    // Re-reads the external SD path and rebuilds the directory lists when it has changed
    @Override
    public boolean refreshExtSdPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String oldExtSdPath = extSdPath;
            initExtSdPath();
            // Any change, including to or from null, rebuilds the lists through the overridable
            // initDirs and returns true.
            if ((oldExtSdPath != null || extSdPath != null) && !TextUtils.equals(oldExtSdPath, extSdPath)) {
                initDirs();
                return true;
            }
        }
        return super.refreshExtSdPath();
    }

    @Override
    protected void initExtSdPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            extSdPath = null;
            final File f = StorageMountFinder.findExternalStorage(true);
            if (f != null)
                extSdPath = f.getAbsolutePath().endsWith(File.separator)
                        ? f.getAbsolutePath()
                        : f.getAbsolutePath() + File.separator;
        } else
            super.initExtSdPath();
    }
}
