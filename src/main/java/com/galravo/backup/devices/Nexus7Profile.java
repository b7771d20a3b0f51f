/*
 * Nexus 7 profile on top of GoogleProfile that adds bookmark and Wi-Fi support and returns a fixed
 * XML file name as its account label.
 */
package com.galravo.backup.devices;

public class Nexus7Profile extends GoogleProfile
{
    public Nexus7Profile()
    {
        deviceModel = "Nexus 7";
    }

    @Override
    public boolean supportsBookmarks(){ return true; }

    @Override
    public boolean supportsWifi(){ return true; }

    @Override
    public String getAccountLabel()
    {
        return "nexus7.xml";
    }
}
