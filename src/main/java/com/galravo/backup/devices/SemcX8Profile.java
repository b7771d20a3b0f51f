/*
 * Appends to the parent's model, giving SEMC_X8, and sets detectAll.
 */
package com.galravo.backup.devices;

public class SemcX8Profile extends SemcProfile
{
    public SemcX8Profile()
    {
        deviceModel += "_X8";
        detectAll = true;
    }
}
