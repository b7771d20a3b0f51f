/*
 * Base Huawei profile, not ready by default, with its own supported index set; 43, 53 and 57 are
 * also hidden.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"StringEquality", "ConstantConditions"})
public class HuaweiConfig extends DefaultProfile {

	public HuaweiConfig() {
        deviceModel = "Huawei";
        ready = false;
    }

    @Override
    protected void initIndexes(){
        super.initIndexes();

        supportedIndexes = new int[]{0, 1, 2, 42, 43, 53, 57};
        hiddenIndexes = new int[]{43, 53, 57};
    }

}
