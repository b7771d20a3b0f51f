/*
 * Sony D5303 profile with a legacy emulated root, a fixed removable card path and settings
 * support; setBasePath runs before super.initDirs so the parent builds on that root.
 */
package com.galravo.backup.devices;

public class SonyD5303Profile extends SonyProfile
{
    public SonyD5303Profile()
    {
        deviceModel = "SONY_D5303";
    }

    @Override
    protected void initDirs()
    {
        setBasePath("/storage/emulated/legacy/");
        super.initDirs();
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/storage/removable/sdcard1/";
    }

    @Override
    public boolean supportsSettings(){ return true; }
}
