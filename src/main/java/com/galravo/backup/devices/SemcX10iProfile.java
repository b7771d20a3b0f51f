/*
 * Appends to the parent's model, giving SEMC_X10I, and clears detectAll.
 */
package com.galravo.backup.devices;

public class SemcX10iProfile extends SemcProfile
{
    public SemcX10iProfile()
    {
        deviceModel += "_X10I";
        detectAll = false;
    }
}
