/*
 * HUAWEI P6-U06 profile using the Y300 directory rules, with its card path fixed at
 * "/mnt/ext_sdcard/".
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiP6Config extends HuaweiY300Config {

	public HuaweiP6Config() {
		deviceModel = "HUAWEI P6-U06";
		ready = true;
		accountName = "Phone";
		accountType = "com.android.huawei.phone";
	}

    @Override
    protected void initExtSdPath(){
        extSdPath =  "/mnt/ext_sdcard/";
    }

}
