/*
 * LG D958 profile that reuses everything from LgD802Profile except the model name.
 */
package com.galravo.backup.devices;

public class LgD958Profile extends LgD802Profile
{
    public LgD958Profile()
    {
        deviceModel = "LG_D958";
    }
}
