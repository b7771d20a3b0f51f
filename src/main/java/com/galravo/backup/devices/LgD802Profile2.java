/*
 * Builds the folder lists scanned on an LG D802 and keeps them in step with a removable card whose
 * path is found at run time. initExtSdPath asks StorageMountFinder for the card and stores its
 * path with a trailing separator. initDirs builds the internal lists, then adds card entries only
 * when that path is non-empty. refreshExtSdPath reruns initDirs whenever the detected path
 * changes. Audio roots and recording folders are added in equal counts here, so their entries line
 * up by position.
 */
package com.galravo.backup.devices;

import android.os.Build;
import android.text.TextUtils;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class LgD802Profile2 extends IoAccess
{
    public LgD802Profile2()
    {
        deviceModel = "LG-D802";
        accountName = "Phone";
        accountType = "com.lge.sync";
        // Registers extra content ids under the string form of the contact content type; the id
        // strings are passed on as written.
        addContentIds(DBconstans.ContentType.Contact+"", new String[] {
                "1:17", "1:18", "1:24", "1:144", "1:80", "1:48", "1:82", "1:81", "20:131089", "20:131090", "20:131096"
        });
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[] {0, 2, 29, 30, 33};
        hiddenIndexes = new int[]{30, 33};
    }

    @Override
    protected void initDirs()
    {
        // On API level 19 and above the inherited lists are kept and only audio and recordings are
        // replaced; older releases build every list here and exclude AudioBackup/.
        if (Build.VERSION.SDK_INT>18)
        {
            super.initDirs();
            this.audioDirs = new String[]{getBasePath()};
            recordingDirs = new String[] { getBasePath() + "VoiceRecorder/my_sounds/" };
        }
        else
        {
            excludedDirs = new String[]{"AudioBackup/"};
            baseDirs = new String[]{getBasePath()};
            pictureDirs = new String[]{getBasePath() + "DCIM/Camera/"};
            audioDirs = new String[]{getBasePath()};
            recordingDirs = new String[]{getBasePath() + "VoiceRecorder/my_sounds/"};
            dataDirs = new String[]{getBasePath()};
            videoDirs = new String[]{getBasePath() + "DCIM/Camera/"};
        }
        // TextUtils.isEmpty is true for both null and "", so with no card found only the internal
        // folders remain.
        if (TextUtils.isEmpty(extSdPath)) return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // The card root is listed twice so audioDirs grows by two, matching the two recording
        // folders added on the next line.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "VoiceRecorder/my_sounds/",  extSdPath + "AudioBackup/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    public boolean refreshExtSdPath()
    {
        String lastExtSdPath = extSdPath;
        initExtSdPath();
        // An unchanged path, both null included, leaves the lists alone and lets the parent decide
        // the result; a changed path rebuilds every list and reports true.
        if (((lastExtSdPath == null) && (extSdPath == null)) || (TextUtils.equals(lastExtSdPath, extSdPath)))
            return super.refreshExtSdPath();
        else
        {
            initDirs();
            return true;
        }
    }

    @Override
    protected void initExtSdPath()
    {
        File externalStorage = StorageMountFinder.findExternalStorage(true);
        extSdPath = externalStorage == null? null : (externalStorage.getAbsolutePath().endsWith(File.separator) ? externalStorage.getAbsolutePath() : externalStorage.getAbsolutePath() + File.separator);
    }
}
