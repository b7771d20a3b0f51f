/*
 * Inherits the parent profile, changing only the model string and the supported indexes.
 */
package com.galravo.backup.devices;

public class Nexus5Profile extends Nexus4Profile {
    {
        deviceModel = "Nexus 5";
    }

    protected void initIndexes(){
        super.initIndexes();
        supportedIndexes = new int[] {0,12,44};
    }
}
