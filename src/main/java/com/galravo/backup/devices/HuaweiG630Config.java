/*
 * HUAWEI G630 profile; all paths and accounts come from the G510.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiG630Config extends HuaweiG510Config {

	public HuaweiG630Config() {
		deviceModel = "HUAWEI G630";
	}

}
