/*
 * Nexus 4 profile on top of GoogleProfile that also reports Wi-Fi support.
 */
package com.galravo.backup.devices;

public class Nexus4Profile extends GoogleProfile
{
    public Nexus4Profile()
    {
        deviceModel = "Nexus 4";
    }

    @Override
    public boolean supportsWifi(){ return true; }
}
