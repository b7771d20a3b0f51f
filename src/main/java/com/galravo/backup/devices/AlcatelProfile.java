/*
 * Base Alcatel profile that sets a generic model name and clears detectAll.
 */
package com.galravo.backup.devices;

public class AlcatelProfile extends IoAccess
{
    public AlcatelProfile()
    {
        deviceModel = "Alcatel";
        detectAll = false;
    }
}
