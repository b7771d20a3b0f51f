/*
 * Profile for the ONE TOUCH 6040X, built on InfinityPopProfile with fixed sdcard0 and sdcard1
 * paths.
 */
package com.galravo.backup.devices;

public class OneTouchProfile extends InfinityPopProfile
{
    public OneTouchProfile()
    {
        super();
        deviceModel = "ONE TOUCH 6040X";
    }

    @Override
    protected void initDirs()
    {
        // Set before super.initDirs so the parent builds its lists from this root.
        setBasePath("/storage/sdcard0/");
        super.initDirs();
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/storage/sdcard1/";
    }

    @Override
    public boolean supportsSettings(){ return true; }
}
